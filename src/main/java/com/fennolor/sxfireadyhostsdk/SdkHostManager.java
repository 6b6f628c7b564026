/*
 * Holds one lazily created process-wide instance with an optional Context, a handler thread pair
 * and an AudioBufferTrackerRunnable bound to this instance. getInstance uses double-checked
 * locking on a volatile field, and both the constructor and clone refuse to make a second copy.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.AbstractCollection;

public final class SdkHostManager {
    public static volatile SdkHostManager instance = null;
    public static int sampleRate = 48000;
    public Context context;
    public Handler handler;
    public HandlerThread handlerThread;
    public static boolean initialized;
    public long lastSeenTime;
    public final AudioBufferTrackerRunnable worker;

    static {
        AbstractCollection defaultRates = new java.util.HashSet<Integer>();
        defaultRates.add(44100);
        defaultRates.add(48000);
    }

    /**
     * Returns 604 unless the SXFI permission status is GRANTED, in which case
     * MiscUtils.getStatusCode decides.
     */
    public static int checkPermissionCode() {
        if (SXFIProcess.sSXFIPermissionStatus != SXFIProcess.SXFIPermissionStatus.GRANTED) {
            return 604;
        }
        return MiscUtils.getStatusCode();
    }

    public SdkHostManager() {
        this.context = null;
        this.lastSeenTime = -1;
        this.worker = new AudioBufferTrackerRunnable(0, this);
        // Throws once getInstance has published an instance, so direct construction cannot create
        // a rival copy.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    public static SdkHostManager getInstance() {
        if (instance == null) {
            synchronized (SdkHostManager.class) {
                if (instance == null) {
                    instance = new SdkHostManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
