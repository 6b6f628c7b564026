package logging;

import android.util.Log;

import diagnostics.DiagnosticManager;

/**
 * The app's logger. The static calls take a tag and a message and write to android.util.Log;
 * a third argument {@code true} also keeps the entry in the log text and, while diagnostic logging
 * runs ({@link #debugEnabled}), in the diagnostic log that is uploaded. While {@link #debugEnabled}
 * is set (from the diagnostics screen's Start logging until logging stops) every entry is kept in
 * the log text, which the now playing screen shows through {@link #getLogText()}. The instance
 * calls write under the tag "Logger".
 */
public final class Logger {
    private static final String TAG = "Logger";
    /** Most characters kept in the log text; older text is dropped first. */
    private static final int MAX_LOG_TEXT = 64 * 1024;

    public static volatile boolean debugEnabled;

    private static final Logger instance = new Logger();

    private final StringBuilder logText = new StringBuilder();
    /** The screen that shows the live log while it is resumed; null while none is. */
    public volatile Object listener;

    private Logger() {
    }

    public static Logger getInstance() {
        return instance;
    }

    public static Logger getTracer() {
        return instance;
    }

    public static Logger getFileLogger() {
        return instance;
    }

    public static Logger getRecorder() {
        return instance;
    }

    private static void write(int priority, String tag, String msg, boolean keep) {
        String text = String.valueOf(msg);
        Log.println(priority, String.valueOf(tag), text);
        if (keep || debugEnabled) {
            instance.keep(tag, text);
        }
        if (keep && debugEnabled) {
            DiagnosticManager.getInstance3().appendLog(String.valueOf(tag), text);
        }
    }

    private void keep(String tag, String msg) {
        synchronized (logText) {
            logText.append(tag).append(": ").append(msg).append('\n');
            if (logText.length() > MAX_LOG_TEXT) {
                logText.delete(0, logText.length() - MAX_LOG_TEXT);
            }
        }
    }

    /** The kept entries, oldest first, one a line. */
    public String getLogText() {
        synchronized (logText) {
            return logText.toString();
        }
    }

    // instance calls: the message only

    public void log(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    public void debug(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    public void d(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    public void info(String msg) {
        write(Log.INFO, TAG, msg, false);
    }

    public void append(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    public void write(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    public void trace(String msg) {
        write(Log.VERBOSE, TAG, msg, false);
    }

    public void record(String msg) {
        write(Log.DEBUG, TAG, msg, false);
    }

    // verbose

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, false);
    }

    public static void trace(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, false);
    }

    public static void trace(String tag, String msg, boolean keep) {
        write(Log.VERBOSE, tag, msg, keep);
    }

    // debug

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void debug(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void d(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void log(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void logDebug(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void logDebug(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void logWithTag(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void logTagged(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void logTagged(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    public static void logTaggedPlain(String tag, String msg) {
        write(Log.DEBUG, tag, msg, false);
    }

    public static void print(String tag, String msg, boolean keep) {
        write(Log.DEBUG, tag, msg, keep);
    }

    // info

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg, false);
    }

    public static void info(String tag, String msg, boolean keep) {
        write(Log.INFO, tag, msg, keep);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, false);
    }

    public static void logInfo(String tag, String msg) {
        write(Log.INFO, tag, msg, false);
    }

    public static void logInfo(String tag, String msg, boolean keep) {
        write(Log.INFO, tag, msg, keep);
    }

    /** Written only while debug logging is on. */
    public static void infoIfEnabled(String tag, String msg, boolean keep) {
        if (debugEnabled) {
            write(Log.INFO, tag, msg, keep);
        }
    }

    // warn

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg, false);
    }

    public static void warn(String tag, String msg, boolean keep) {
        write(Log.WARN, tag, msg, keep);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg, false);
    }

    public static void w(String tag, String msg, boolean keep) {
        write(Log.WARN, tag, msg, keep);
    }

    public static void warning(String tag, String msg) {
        write(Log.WARN, tag, msg, false);
    }

    public static void logWarning(String tag, String msg) {
        write(Log.WARN, tag, msg, false);
    }

    // error

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg, false);
    }

    public static void error(String tag, String msg, boolean keep) {
        write(Log.ERROR, tag, msg, keep);
    }

    public static void logError(String tag, String msg) {
        write(Log.ERROR, tag, msg, false);
    }

    public static void logFailure(String tag, String msg) {
        write(Log.ERROR, tag, msg, false);
    }
}
