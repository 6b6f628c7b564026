// Stands in for androidx.profileinstaller.ProfileInstaller (not served): there is no baseline profile to install here, so writing reports "nothing to do".
package androidx.profileinstaller;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ProfileInstaller {
    public interface DiagnosticsCallback {
        void onResultReceived(int code, Object data);
    }

    public static final DiagnosticsCallback EMPTY_DIAGNOSTICS = (code, data) -> { };

    /** RESULT_NOT_WRITABLE-like outcome: no profile is shipped with this build. */
    public static void writeProfile(Context context, Executor executor, DiagnosticsCallback diagnostics, boolean forceWriteProfile) {
        executor.execute(() -> diagnostics.onResultReceived(0, null));
    }
}
