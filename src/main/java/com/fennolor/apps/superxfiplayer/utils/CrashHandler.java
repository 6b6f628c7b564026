/*
 * Handles uncaught exceptions by appending a fixed marker to the log, calling
 * updateEffectHandle(false, false) on Common, and then killing its own process. The exception
 * itself is never logged.
 */
package com.fennolor.apps.superxfiplayer.utils;

import logging.Logger;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Common common;

    public CrashHandler(Common common) {
        this.common = common;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Common common = this.common;
        String msg = "handleUncaughtException";
        Logger.getInstance().append(msg);
        common.updateEffectHandle(false, false);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
