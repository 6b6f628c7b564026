// Stand-in for Play-services measurement (play-services-measurement, not served here): one log level; nothing is written.
package app.measurement;

public class LogWriter {
    public void log(Object... args) {
    }
}
