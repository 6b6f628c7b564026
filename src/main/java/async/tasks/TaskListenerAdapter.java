/*
 * Bridges a Continuation to the completion of an upstream task. On completion it queues a
 * DeferredTask on the executor, choosing one of two variants by kind. The outcome methods forward
 * success, failure or cancellation into the downstream task held in the task field.
 */
package async.tasks;

import v4.DeferredTask;

import java.util.concurrent.Executor;

public final class TaskListenerAdapter implements TaskCompleteListener, OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final int kind;
    public final Executor executor;
    public final Continuation continuation;
    public final Task task;

    public TaskListenerAdapter(Executor executor, Continuation continuation, Task task,
            int kind) {
        this.kind = kind;
        this.executor = executor;
        this.continuation = continuation;
        this.task = task;
    }

    @Override // async.tasks.TaskCompleteListener
    public final void onComplete(com.google.android.gms.tasks.Task task) {
        // Only kind 0 picks the first variant; every other value falls to the second.
        switch (kind) {
            case 0:
                executor.execute(new DeferredTask(23, this, task, false));
                return;
            default:
                executor.execute(new DeferredTask(24, this, task, false));
                return;
        }
    }

    @Override // async.tasks.OnFailureListener
    public void onFailure(final Exception e) {
        task.setExceptionInternal(e);
    }

    @Override // async.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        task.setResultInternal(obj);
    }

    @Override // async.tasks.OnCanceledListener
    public void onCanceled() {
        task.cancelInternal();
    }
}
