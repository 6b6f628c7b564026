/*
 * Shared static executors: a result-callback executor and an inline DirectExecutor in mode 0.
 */
package async.tasks;

import executors.ResultCallback;

public abstract class Tasks {
    public static final ResultCallback CALLBACK_THREAD = new ResultCallback(1);
    public static final DirectExecutor DIRECT_EXECUTOR = new DirectExecutor(0);
}
