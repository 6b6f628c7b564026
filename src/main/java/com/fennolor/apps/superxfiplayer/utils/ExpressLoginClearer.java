package com.fennolor.apps.superxfiplayer.utils;

import android.content.SharedPreferences;

public final class ExpressLoginClearer implements m2.u_2 {
    @Override
    public void a(m2.A_2 response) {

        N2.y_2 ln = N2.y_2.a();
        m2.d_2.f.p().c(null, true);
        M2.b_2.e(null);
        m2.i.f.n().a(null, true);
        SharedPreferences user = ln.a;
        SharedPreferences.Editor ed = user.edit();
        // The response is not inspected; express login is always turned off. apply writes the flag
        // asynchronously.
        ed.putBoolean("express_login_allowed", false);
        ed.apply();
    }
}
