package app.sdklog;

import android.util.Log;

/**
 * The device SDK's diagnostic log: written to the system log only while diagnostic log
 * collection is on (DiagnosticManager stage 1 turns it on, stage 0 off).
 */
public final class SdkLog {
    public static volatile boolean enabled;

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
