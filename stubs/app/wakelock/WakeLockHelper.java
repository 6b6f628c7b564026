// Stands in for Play services' WakeLock wrapper (com.google.android.gms.stats.WakeLock, not served); DeferredActionRunnable case 19 (no project code builds that kind).
package app.wakelock;

public final class WakeLockHelper {
    public final Object lock = new Object();
    public String timeoutId;
    public int count;

    public boolean isHeld() {
        return false;
    }

    public void release() {
    }

    public void refresh() {
    }
}
