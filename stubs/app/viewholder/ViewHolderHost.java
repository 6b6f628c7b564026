// Stands in for a library-internal holder (a lock, a pending-update flag and its handler) used by TaggedDelegate.sendUpdateMessage (no project code calls it).
package app.viewholder;

import android.os.Handler;

public final class ViewHolderHost {
    public final Object lock = new Object();
    public boolean pendingUpdate;
    public Handler handler;
}
