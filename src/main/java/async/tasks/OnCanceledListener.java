/*
 * Callback run when a task ends by cancellation.
 */
package async.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
