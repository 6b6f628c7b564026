package earmapping;

import android.os.Handler;
import android.view.View;

/**
 * Posted 250 ms after a snackbar is shown or refreshed (SnackbarRunnable2). Kind 1 blinks the
 * snackbar's view once (fades it out and back in) so the user notices it, then hands the
 * follow-up task to the handler.
 */
public final class BlinkRunnable implements Runnable {
    public final View view;
    public final Object host;
    public final Handler handler;
    public final Runnable next;
    public final int kind;

    public BlinkRunnable(View view, Object host, Handler handler, Runnable next, int kind) {
        this.view = view;
        this.host = host;
        this.handler = handler;
        this.next = next;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                // 150 ms out and 150 ms back in; the follow-up task runs once the view is shown again.
                view.animate().alpha(0.0f).setDuration(150L).withEndAction(() ->
                        view.animate().alpha(1.0f).setDuration(150L).withEndAction(() -> handler.post(next)));
                return;
            }
        }
    }
}
