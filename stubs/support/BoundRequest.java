// Stand-in for FCM's WithinAppServiceConnection.BindRequest (firebase-messaging internals, not served here):
// only the field the app reads.
package support;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class BoundRequest {
    public final Intent intent;
    public final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();

    public BoundRequest(Intent intent) {
        this.intent = intent;
    }
}
