package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class GlideRequestManager extends com.bumptech.glide.o_2 {
    public GlideRequestManager(com.bumptech.glide.b_2 glide, p1.g_2 lifecycle, p1.m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public com.bumptech.glide.m_2 n() {
        return (GlideRequestBuilder) this.l(Drawable.class);
    }

    @Override
    public com.bumptech.glide.m_2 m() {
        return (GlideRequestBuilder) super.m();
    }

    @Override
    public com.bumptech.glide.m_2 p(Uri uri) {
        return (GlideRequestBuilder) super.p(uri);
    }

    @Override
    public com.bumptech.glide.m_2 l(Class resourceClass) {
        // Always returns a GlideRequestBuilder, which is why the cast in n holds.
        return new GlideRequestBuilder(this.a, this, resourceClass, this.b);
    }

    @Override
    public void s(s1.e_2 options) {
        // Options that are not already GlideRequestOptions are applied onto a fresh
        // GlideRequestOptions before being passed on.
        if (options instanceof GlideRequestOptions) {
            super.s(options);
        } else {
            super.s(new GlideRequestOptions().applyOptions(options));
        }
    }
}
