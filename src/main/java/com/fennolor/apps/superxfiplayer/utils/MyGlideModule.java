package com.fennolor.apps.superxfiplayer.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

public class MyGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide logs errors only (6 is Log.ERROR); nothing else is configured.
        builder.setLogLevel(6);
    }
}
