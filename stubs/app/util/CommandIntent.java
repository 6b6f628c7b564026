// Stands in for Firebase Messaging's WithinAppServiceConnection.BindRequest (not served): an intent and the task finished when it is handled.
package app.util;

import android.content.Intent;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class CommandIntent {
    public Intent intent;
    public final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<>();
}
