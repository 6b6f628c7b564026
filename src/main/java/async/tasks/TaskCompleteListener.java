/*
 * Callback invoked when a task reaches a final state.
 */
package async.tasks;

import com.google.android.gms.tasks.Task;

public interface TaskCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
