package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;
import android.net.Uri;

/**
 * Every override casts the superclass result to GlideRequestBuilder, so chained calls keep this
 * type. A result of another type fails with ClassCastException.
 */
public final class GlideRequestBuilder extends com.bumptech.glide.m_2 {

    public GlideRequestBuilder(com.bumptech.glide.b_2 glide, com.bumptech.glide.o_2 requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public com.bumptech.glide.m_2 F_4() {
        return (GlideRequestBuilder) super.F_4();
    }

    @Override
    public com.bumptech.glide.m_2 C() {
        return (GlideRequestBuilder) super.C();
    }

    @Override
    public com.bumptech.glide.m_2 D_4(s1.a_2 requestOptions) {
        return (GlideRequestBuilder) super.D_4(requestOptions);
    }

    @Override
    public com.bumptech.glide.m_2 I(Z0.d_2 model) {
        return (GlideRequestBuilder) K(model);
    }

    @Override
    public com.bumptech.glide.m_2 J(Uri uri) {
        return (GlideRequestBuilder) K(uri);
    }

    @Override
    public com.bumptech.glide.m_2 L(com.bumptech.glide.a_2 transitionOptions) {
        return (GlideRequestBuilder) super.L(transitionOptions);
    }

    @Override
    public s1.a_2 a(s1.a_2 options) {
        // a forwards to D_4, not super.a, so both entry points share D_4.
        return (GlideRequestBuilder) super.D_4(options);
    }

    @Override
    public s1.a_2 d_3() {
        // d_3 and clone both forward to F_4.
        return (GlideRequestBuilder) super.F_4();
    }

    @Override
    public s1.a_2 s(int i, int j) {
        return (GlideRequestBuilder) super.s(i, j);
    }

    @Override
    public s1.a_2 t(int i) {
        return (GlideRequestBuilder) super.t(i);
    }

    @Override
    public s1.a_2 i(int i) {
        return (GlideRequestBuilder) super.i(i);
    }

    @Override
    public s1.a_2 j(int i) {
        return (GlideRequestBuilder) super.j(i);
    }

    @Override
    public s1.a_2 f(c1.l_2 strategy) {
        return (GlideRequestBuilder) super.f(strategy);
    }

    @Override
    public s1.a_2 B() {
        return (GlideRequestBuilder) super.B();
    }

    @Override
    public s1.a_2 w(a1.h_2 option, j1.m_2 value) {
        return (GlideRequestBuilder) super.w(option, value);
    }

    @Override
    public s1.a_2 e(Class resourceClass) {
        return (GlideRequestBuilder) super.e(resourceClass);
    }

    @Override
    public s1.a_2 x(v1.b_2 key) {
        return (GlideRequestBuilder) super.x(key);
    }

    @Override
    public s1.a_2 h(j1.m_2 strategy) {
        // As in GlideRequestOptions, h passes j1.m_2.g with the given value to w.
        return (GlideRequestBuilder) w(j1.m_2.g, strategy);
    }

    @Override
    public s1.a_2 m() {
        // Sets x and returns this without calling the superclass.
        this.x = true;
        return this;
    }

    @Override
    public Object clone() {
        return (GlideRequestBuilder) super.F_4();
    }

    @Override
    public s1.a_2 q() {
        return (GlideRequestBuilder) super.q();
    }

    @Override
    public s1.a_2 o() {
        return (GlideRequestBuilder) super.o();
    }

    @Override
    public s1.a_2 u() {
        return (GlideRequestBuilder) super.u();
    }

    @Override
    public s1.a_2 p() {
        return (GlideRequestBuilder) super.p();
    }

    @Override
    public s1.a_2 y() {
        return (GlideRequestBuilder) super.y();
    }
}
