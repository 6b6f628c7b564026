/*
 * Holds small string helpers for building log text: two return plain concatenations, a group
 * appends a value and a suffix to a caller's builder and returns its whole content, and a group
 * logs a finished message then hands back a fresh builder seeded with the next text.
 */
package app.sdk;

import logging.Logger;

/**
 * Text joining used by the log lines; the log-and-start helpers write one line and start the
 * next one.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static String concat(String first, String second) {
        // Java concatenation writes a null argument as the text null.
        return first + second;
    }

    public static String joinUrl(String base, String path) {
        return base + path;
    }

    public static String concat(StringBuilder builder, String value, String suffix) {
        // Appends to the given builder in place, so the caller's builder keeps value and suffix
        // after the call; the returned string is everything built so far.
        return builder.append(value).append(suffix).toString();
    }

    public static String append(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendField(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendLog(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String join(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    // ---- write a line, then start the next one ----

    private static boolean keep(boolean[] flags) {
        // A null or empty flag array reads as false; only the first element counts.
        return flags != null && flags.length > 0 && flags[0];
    }

    public static StringBuilder logAndBuild(String tag, String message, boolean[] flags, String next) {
        Logger.info(tag, message, keep(flags));
        // The returned builder starts with next only, ready for the next line's text.
        return new StringBuilder(next);
    }

    public static StringBuilder logAndStart(String tag, String message, boolean[] flags, String next) {
        Logger.info(tag, message, keep(flags));
        return new StringBuilder(next);
    }

    public static StringBuilder buildMessage(String tag, String message, boolean[] flags, String next) {
        Logger.info(tag, message, keep(flags));
        return new StringBuilder(next);
    }

    public static StringBuilder buildLogMessage(String tag, String message, boolean[] flags, String next) {
        Logger.info(tag, message, keep(flags));
        return new StringBuilder(next);
    }

    public static StringBuilder startLog(String tag, String message, boolean[] flags, String next) {
        Logger.info(tag, message, keep(flags));
        return new StringBuilder(next);
    }

    public static StringBuilder logThenBuilder(String tag, String message, boolean[] flags, String next) {
        // Unlike the other five logging helpers, this one logs at debug level.
        Logger.debug(tag, message, keep(flags));
        return new StringBuilder(next);
    }
}
