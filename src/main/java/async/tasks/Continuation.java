/*
 * Callback that turns a finished task into a value of another type, and may throw IOException.
 */
package async.tasks;

import com.google.android.gms.tasks.Task;
import java.io.IOException;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws IOException;
}
