// Stand-in for Play-services measurement (play-services-measurement, not served here): the measurement service side, with its runtime and task executor.
package app.measurement;

public class MeasurementService {
    public AppMeasurementRuntime runtime;
    public final TaskExecutor executor = new TaskExecutor();

    public TaskExecutor getExecutor() {
        return executor;
    }
}
