// Stands in for play-services-cloud-messaging's messenger wrapper (not served); TaskRunner kind 11 (no project code builds that kind).
package app.ipc;

import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

public final class MessengerWrapper {
    public final Messenger messenger;

    public MessengerWrapper(IBinder binder) throws RemoteException {
        this.messenger = new Messenger(binder);
    }
}
