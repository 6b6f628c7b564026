// Stand-in for Play-services measurement (play-services-measurement, not served here): its background executor.
package app.measurement;

public class TaskExecutor {
    public void execute(Runnable task) {
    }
}
