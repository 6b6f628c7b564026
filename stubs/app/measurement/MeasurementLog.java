// Stand-in for Play-services measurement (play-services-measurement, not served here): the measurement log with one writer per level and origin; nothing is written.
package app.measurement;

public class MeasurementLog {
    public final LogWriter verbose = new LogWriter();
    public final LogWriter debug = new LogWriter();
    public final LogWriter info = new LogWriter();
    public final LogWriter warning = new LogWriter();
    public final LogWriter serviceWarning = new LogWriter();
    public final LogWriter clientWarning = new LogWriter();
    public final LogWriter error = new LogWriter();
    public final LogWriter serviceError = new LogWriter();
    public final LogWriter clientError = new LogWriter();
}
