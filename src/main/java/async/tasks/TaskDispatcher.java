/*
 * Adapts one listener to the TaskCompleteListener callback and routes a finished task to it
 * according to kind: 0 for cancellation, 1 for any completion, 2 for failure, 3 for success and 4
 * for a success continuation that feeds a second task. Kind 0 calls its listener directly. Kinds 1
 * to 4 wrap delivery in a DeferredTask and hand it to the executor, and kinds 0, 2 and 3 first
 * check under lock that a listener is present. For kind 4, listener holds the downstream task, and
 * the onCanceled, onFailure and onSuccess methods write outcomes into it.
 */
package async.tasks;

import v4.DeferredTask;

import java.util.concurrent.Executor;

public final class TaskDispatcher implements TaskCompleteListener, OnSuccessListener, OnFailureListener, OnCanceledListener {
    public final int kind;

    // Lock object, or the continuation for kind 4
    public final Object lock;

    public final Executor executor;
    public final Object listener;

    /**
     * Kind 4 stores the continuation in lock and the downstream task in listener, which the three
     * outcome methods below cast back to Task.
     */
    public TaskDispatcher(Executor executor, SuccessContinuation continuation, final Task task) {
        kind =4;
        this.executor = executor;
        lock = continuation;
        listener = task;
    }

    /**
     * Kind 1 delivers every completion, whatever the outcome.
     */
    public TaskDispatcher(Executor executor, OnCompleteListener2 taskCompleteListener) {
        kind =1;
        lock = new Object();
        this.executor = executor;
        listener = taskCompleteListener;
    }

    public TaskDispatcher(Executor executor, OnFailureListener taskCompleteListener) {
        kind =2;
        lock = new Object();
        this.executor = executor;
        listener = taskCompleteListener;
    }

    public TaskDispatcher(Executor executor, OnSuccessListener taskCompleteListener) {
        kind =3;
        lock = new Object();
        this.executor = executor;
        listener = taskCompleteListener;
    }

    /**
     * Kind 0 accepts only a DirectExecutor, and its cancel callback is invoked on the completing
     * thread.
     */
    public TaskDispatcher(DirectExecutor executor, OnCanceledListener taskCompleteListener) {
        kind =0;
        lock = new Object();
        this.executor = executor;
        listener = taskCompleteListener;
    }

    /**
     * Used by kind 3 to skip unsuccessful tasks and a null listener and otherwise queue delivery
     * on the executor.
     */
    private final void scheduleIfDone(final com.google.android.gms.tasks.Task task) {
        if (!task.isSuccessful()) {
            return;
        }
        synchronized (lock) {
            if ((OnSuccessListener) listener == null) {
                return;
            }
        }
        executor.execute(new DeferredTask(27, this, task, false));
    }

    @Override // async.tasks.TaskCompleteListener
    public final void onComplete(com.google.android.gms.tasks.Task task) {
        switch (kind) {
            case 0:
                // Non-canceled tasks are ignored. The listener is checked, then read again under a
                // second lock acquisition and called while that lock is held.
                if (task.isCanceled()) {
                    synchronized (lock) {
                        if ((OnCanceledListener) listener == null) {
                            return;
                        }
                    }
                    ((DirectExecutor) executor).getClass();
                    synchronized (lock) {
                        OnCanceledListener taskCompleteListener = (OnCanceledListener) listener;
                        if (taskCompleteListener != null) {
                            taskCompleteListener.onCanceled();
                        }
                    }
                    return;
                }
                return;
            case 1:
                synchronized (lock) {
                }
                executor.execute(new DeferredTask(25, this, task, false));
                return;
            case 2:
                // Only failed tasks get through, so a task that ended canceled or successful never
                // reaches the failure listener.
                if (task.isSuccessful() || task.isCanceled()) {
                    return;
                }
                synchronized (lock) {
                    if ((OnFailureListener) listener == null) {
                        return;
                    }
                }
                executor.execute(new DeferredTask(26, this, task, false));
                return;
            case 3:
                scheduleIfDone(task);
                return;
            default:
                // Kind 4 queues its continuation step for every completion, whatever the outcome.
                executor.execute(new DeferredTask(28, this, task, false));
                return;
        }
    }

    /**
     * Meaningful only for kind 4, where listener is the downstream task that receives the
     * cancellation.
     */
    @Override // async.tasks.OnCanceledListener
    public void onCanceled() {
        ((Task) listener).cancelInternal();
    }

    /**
     * Only for kind 4, where the exception is written into the downstream task held in listener.
     */
    @Override // async.tasks.OnFailureListener
    public void onFailure(final Exception e) {
        ((Task) listener).setExceptionInternal(e);
    }

    /**
     * Only for kind 4, where the result is written into the downstream task held in listener.
     */
    @Override // async.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        ((Task) listener).setResultInternal(obj);
    }
}
