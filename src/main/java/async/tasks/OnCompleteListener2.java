/*
 * Completion callback for tasks that carry no result value.
 */
package async.tasks;

import com.google.android.gms.tasks.Task;

public interface OnCompleteListener2 {
    void onComplete2(Task<Void> task);
}
