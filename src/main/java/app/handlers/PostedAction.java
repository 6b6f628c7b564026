package app.handlers;

import app.ui.callbacks.DeferredActionRunnable;
import app.ui.callbacks.ViewClickListener2;
import diagnostics.DiagnosticsFragment;

/**
 * Posted to a screen's UI handler with a value computed off the UI thread. Kind 2 shows a new
 * diagnostic stage on the DiagnosticsFragment whose logging button started the work
 * (DeferredActionRunnable action 18).
 */
public final class PostedAction implements Runnable {
    public final Object owner;
    public final int value;
    public final int kind;

    public PostedAction(Object owner, int value, int kind) {
        this.owner = owner;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                ViewClickListener2 listener = (ViewClickListener2) ((DeferredActionRunnable) this.owner).target;
                ((DiagnosticsFragment) listener.target).updateStage(this.value);
                return;
            }
        }
    }
}
