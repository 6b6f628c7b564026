package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

import app.ui.callbacks.BackgroundTask;

/**
 * R8 merged two small holders here. As the SDK's network time helper (the singleton) it keeps the
 * context and the trial-expiry callback and queries network time (BackgroundTask kind 2), which
 * caches the clock delta and answers the callback once. As a broadcast record it carries the
 * matching receiver entries.
 */
public final class ToStringHelper {
    public static volatile ToStringHelper instance;
    public Object context;
    public Object callback;
    public Object entries;

    public static ToStringHelper getInstance() {
        if (instance == null) {
            synchronized (ToStringHelper.class) {
                if (instance == null) {
                    instance = new ToStringHelper();
                }
            }
        }
        return instance;
    }

    /** Stores the context and callback and starts the network time query. */
    public void setContextAndCallback(Context context, AnalyticsQueryCallback callback) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.callback = callback;
        new BackgroundTask(2, this).execute();
    }
}
