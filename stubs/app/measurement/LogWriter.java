// Stand-in for Play-services measurement (play-services-measurement, not served here): one log level; nothing is written.
package app.measurement;

public class LogWriter {
    public void log(Object... args) {
    }

    public void logValue(Object value, String message) {
    }

    public void logWithArg(Object arg, String message) {
    }

    public void logWithArgs(Object arg1, Object arg2, String message) {
    }

    public void logFormatted(String message, Object arg1, Object arg2, Object arg3) {
    }

    public void logMessage(String message) {
    }
}
