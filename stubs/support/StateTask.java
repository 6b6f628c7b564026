// Stand-in for FCM's WakeLockHolder (firebase-messaging internals, not served here): only the member the app calls.
// No wake lock is held in this build, so releasing one does nothing.
package support;

import android.content.Intent;

public final class StateTask {
    private StateTask() {
    }

    public static void release(Intent intent) {
    }
}
