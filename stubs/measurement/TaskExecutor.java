// Stand-in for the Play-services measurement worker (play-services-measurement, not served here): post runs the
// task on a background thread.
package measurement;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void post(Runnable task) {
        executor.execute(task);
    }
}
