package tasks;

import app.device.ProductStatusListener;
import com.fennolor.apps.superxfiplayer.utils.Common;
import diagnostics.DiagnosticManager;
import diagnostics.DiagnosticsFragmentRef;

import java.util.ArrayList;

/**
 * A server result handled on the main thread, by the listener's kind. Kind 1 is the diagnostic
 * log upload: success (100) ends the upload (stage 1, not started), stops logging and empties the
 * saved log, as a delivered log is no longer waiting to be sent; any other
 * status sets it back in process (stage 2), still logging; both end the sending stage (3), and each
 * registered diagnostics screen shows the new stage. The start's re-send of the saved log is not in
 * the sending stage: a refusal leaves its stage as it was.
 */
public final class DelayedRunnable implements Runnable {
    public final ProductStatusListener listener;
    public final int status;
    public final int kind;

    public DelayedRunnable(ProductStatusListener listener, int status, int kind) {
        this.listener = listener;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1: {
                DiagnosticManager manager = (DiagnosticManager) this.listener.target;
                manager.stage = this.status == 100 ? 1 : manager.stage == 3 ? 2 : manager.stage;
                if (this.status == 100) {
                    manager.stopLogging();
                    manager.cachedLog = "";
                    ((Common) Common.appContext).preferences.edit().remove("PenguinPreference_CachedDiagnostic").apply();
                }
                ArrayList refs;
                synchronized (manager.listeners) {
                    refs = new ArrayList(manager.listeners);
                }
                for (Object ref : refs) {
                    if (ref instanceof DiagnosticsFragmentRef) {
                        ((DiagnosticsFragmentRef) ref).fragment.updateStage(manager.stage);
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
