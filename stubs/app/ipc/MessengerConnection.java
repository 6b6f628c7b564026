// Stands in for play-services-cloud-messaging's messenger IPC connection (not served); TaskRunner kinds 11 and 12 (no project code builds those kinds).
package app.ipc;

import android.util.SparseArray;

public final class MessengerConnection {
    public int state;
    public MessengerWrapper messenger;
    public final SparseArray<MessengerRequest> pending = new SparseArray<>();
    public Object executor;
    public final Runnable sendRequests = () -> { };

    public void fail(String reason) {
        state = 4;
    }

    public void unbindIfFinished() {
    }
}
