package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;

public class MyGlideModule extends q2.i {

    @Override
    public void a(Context context, com.bumptech.glide.g_2 builder) {
        // Sets field l of the supplied builder to 6; nothing else is configured.
        builder.l = 6;
    }
}
