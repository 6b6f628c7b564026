/*
 * Producer side of a Task, where the owner completes the task it exposes. In each try method the
 * completed flag is checked and set under task.lock, so only the first completion wins. Listeners
 * are dispatched after the lock is released, so they never run while it is held.
 */
package async.tasks;

import common.Preconditions;

public final class TaskCompletionSource<TResult> {
    public final Task task = new Task();

    /**
     * Goes through the task's own setter instead of the guarded check-and-set path that
     * trySetResult uses.
     */
    public final void setResult(TResult tResult) {
        task.setResultInternal(tResult);
    }

    public final boolean trySetException(Exception exc) {
        Task task = this.task;
        // A null exception throws here, before the lock is taken, so the task stays unchanged.
        Preconditions.checkNotNull(exc, "Exception must not be null");
        synchronized (task.lock) {
            if (task.completed) {
                return false;
            }
            task.completed = true;
            task.exception = exc;
        }
        task.dispatcher.dispatchListeners(task);
        return true;
    }

    /**
     * Returns silently when the task is already completed; unlike trySetException, it reports no
     * outcome.
     */
    public final void trySetResult(TResult tResult) {
        final Task task = this.task;
        synchronized (task.lock) {
            if (task.completed) {
                return;
            }
            task.completed = true;
            task.result = tResult;
        }
        task.dispatcher.dispatchListeners(task);
    }

    public TaskCompletionSource() {
    }
}
