/*
 * Continuation that maps a success result to a new task.
 */
package async.tasks;

import com.google.android.gms.tasks.Task;

public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> continueWith(TResult tResult);
}
