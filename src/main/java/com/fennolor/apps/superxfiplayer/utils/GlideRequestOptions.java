package com.fennolor.apps.superxfiplayer.utils;

/**
 * Each override calls the superclass and casts the result to GlideRequestOptions. A result of
 * another type fails with ClassCastException.
 */
public final class GlideRequestOptions extends s1.e_2 {

    @Override
    public s1.a_2 c() {
        return (GlideRequestOptions) super.c();
    }

    @Override
    public s1.a_2 a(s1.a_2 o) {
        return (GlideRequestOptions) super.a(o);
    }

    @Override
    public s1.a_2 d_3() {
        return (GlideRequestOptions) super.d_3();
    }

    @Override
    public s1.a_2 s(int i, int j) {
        return (GlideRequestOptions) super.s(i, j);
    }

    @Override
    public s1.a_2 t(int i) {
        return (GlideRequestOptions) super.t(i);
    }

    @Override
    public s1.a_2 i(int i) {
        return (GlideRequestOptions) super.i(i);
    }

    @Override
    public s1.a_2 j(int i) {
        return (GlideRequestOptions) super.j(i);
    }

    @Override
    public s1.a_2 f(c1.l_2 strategy) {
        return (GlideRequestOptions) super.f(strategy);
    }

    @Override
    public s1.a_2 B() {
        return (GlideRequestOptions) super.B();
    }

    @Override
    public s1.a_2 w(a1.h_2 option, j1.m_2 value) {
        return (GlideRequestOptions) super.w(option, value);
    }

    @Override
    public s1.a_2 e(Class resourceClass) {
        return (GlideRequestOptions) super.e(resourceClass);
    }

    @Override
    public s1.a_2 x(v1.b_2 key) {
        return (GlideRequestOptions) super.x(key);
    }

    @Override
    public s1.a_2 h(j1.m_2 strategy) {
        // Goes through w with the fixed option j1.m_2.g and the given value, not through super.h.
        return (GlideRequestOptions) w(j1.m_2.g, strategy);
    }

    public GlideRequestOptions applyOptions(s1.e_2 options) {
        // Not an override: it takes s1.e_2. GlideRequestManager.s uses it to turn plain options
        // into GlideRequestOptions.
        return (GlideRequestOptions) super.a(options);
    }

    @Override
    public s1.a_2 m() {
        // Sets x and returns this without calling the superclass.
        this.x = true;
        return this;
    }

    @Override
    public Object clone() {
        // clone gives the same result as the d_3 override.
        return (GlideRequestOptions) super.d_3();
    }

    @Override
    public s1.a_2 q() {
        return (GlideRequestOptions) super.q();
    }

    @Override
    public s1.a_2 o() {
        return (GlideRequestOptions) super.o();
    }

    @Override
    public s1.a_2 u() {
        return (GlideRequestOptions) super.u();
    }

    @Override
    public s1.a_2 p() {
        return (GlideRequestOptions) super.p();
    }

    @Override
    public s1.a_2 y() {
        return (GlideRequestOptions) super.y();
    }
}
