/*
 * Requests runtime permissions once the user confirms an explanation dialog. It dismisses the
 * dialog, then builds the list from the audio-read permission and the caller's extra permissions.
 * The list goes to ActivityCompat with request code 1000, which the activity's permission result
 * callback receives.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.os.Build;

import java.util.ArrayList;

import androidx.core.app.ActivityCompat;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;
    public final boolean needAudioPermission;
    public final boolean includeExtraPermissions;
    public final ArrayList extraPermissions;

    public PermissionRequestListener(BaseActivity activity, boolean needAudioPermission,
                                     boolean includeExtraPermissions, ArrayList extraPermissions) {
        this.activity = activity;
        this.needAudioPermission = needAudioPermission;
        this.includeExtraPermissions = includeExtraPermissions;
        this.extraPermissions = extraPermissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getClass();
        dialog.dismiss();
        ArrayList permissions = new ArrayList();
        if (needAudioPermission) {
            // API 33 and later use READ_MEDIA_AUDIO; older versions use READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= 33) {
                permissions.add("android.permission.READ_MEDIA_AUDIO");
            } else {
                permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            }
        }
        if (includeExtraPermissions) {
            // extraPermissions must be non-null whenever includeExtraPermissions is true.
            permissions.addAll(extraPermissions);
        }
        BaseActivity target = activity;

        ActivityCompat.requestPermissions(target, (String[]) permissions.toArray(new String[0]), 1000);
    }
}
