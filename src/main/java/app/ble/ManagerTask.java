package app.ble;

import android.util.Log;

/**
 * BluzManager's posted tasks. Kind 0 tells the manager's worker that the link is ready (message
 * 258, MESSAGE_MANAGER_READY), which applies the pending config; kind 1 repeats the supported
 * feature query.
 */
public final class ManagerTask implements Runnable {
    public final BluzManager manager;
    public final int kind;

    public ManagerTask(BluzManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        BluzManager manager = this.manager;
        switch (this.kind) {
            case 0:
                manager.mFlagBLEReady = true;
                manager.mWorker.sendEmptyMessage(258);
                return;
            default:
                Log.i("BluzClient", "send QUE_SUPPORT_FEATURE");
                manager.mClientHelper.sendCommand(20738, Integer.MIN_VALUE, null, Integer.MIN_VALUE);
                return;
        }
    }
}
