/*
 * Executor whose behaviour is fixed by mode. Modes 0, 1 and any unknown mode run the runnable at
 * once on the caller's thread, mode 2 starts a new thread for each runnable, and mode 3 posts it
 * to the handler from MainThread.getHandler().
 */
package async.tasks;

import threads.MainThread;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public final int mode;

    public DirectExecutor(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                runnable.run();
                return;
            case 1:
                runnable.run();
                return;
            case 2:
                new Thread(runnable).start();
                return;
            case 3:
                MainThread.getHandler().post(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
