/*
 * Glide request manager that hands out GlideRequestBuilder instances and keeps its default options
 * as GlideRequestOptions. Every builder here is made by as; asDrawable calls it directly, and in
 * Glide the superclass asBitmap and load also go through it. setRequestOptions copies any plain
 * RequestOptions into a new GlideRequestOptions first.
 */
package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public final class GlideRequestManager extends com.bumptech.glide.RequestManager {
    public GlideRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asDrawable() {
        // Calls this class's as directly instead of the superclass asDrawable.
        return (GlideRequestBuilder) this.as(Drawable.class);
    }

    @Override
    public com.bumptech.glide.RequestBuilder asBitmap() {
        return (GlideRequestBuilder) super.asBitmap();
    }

    @Override
    public com.bumptech.glide.RequestBuilder load(Uri uri) {
        return (GlideRequestBuilder) super.load(uri);
    }

    @Override
    public com.bumptech.glide.RequestBuilder as(Class resourceClass) {
        // Always returns a GlideRequestBuilder, which is why the cast in asDrawable holds.
        return new GlideRequestBuilder(this.glide, this, resourceClass, this.context);
    }

    @Override
    public void setRequestOptions(com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof GlideRequestOptions) {
            // Options that are already GlideRequestOptions are stored as they are; other options
            // are applied onto a fresh instance through applyOptions.
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new GlideRequestOptions().applyOptions(options));
        }
    }
}
