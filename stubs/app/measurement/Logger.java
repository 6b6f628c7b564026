// Stand-in for Play-services measurement (play-services-measurement, not served here): its logger with one writer per level.
package app.measurement;

public class Logger {
    public final LogWriter debugLog = new LogWriter();
    public final LogWriter verbose = new LogWriter();
    public final LogWriter batchLog = new LogWriter();
    public final LogWriter error = new LogWriter();
    public final LogWriter errors = error;
    public final LogWriter warn = new LogWriter();
    public final LogWriter notices = new LogWriter();
    public final LogWriter sink = new LogWriter();
}
