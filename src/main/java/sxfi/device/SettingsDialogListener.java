/*
 * Handles a dialog button by mode. Mode 0 opens the system app-details settings screen for this
 * app's package; any other mode dismisses the dialog and finishes the host activity.
 */
package sxfi.device;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

public final class SettingsDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FragmentActivity activity;

    public SettingsDialogListener(FragmentActivity fragmentActivity, int i) {
        this.mode = i;
        this.activity = fragmentActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.mode;
        FragmentActivity fragmentActivity = this.activity;
        switch (i2) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // A package URI built from the activity's own package name makes the settings
                // screen open on this app.
                intent.setData(Uri.fromParts("package", fragmentActivity.getPackageName(), null));
                fragmentActivity.startActivity(intent);
                return;
            default:
                dialogInterface.dismiss();
                fragmentActivity.finish();
                return;
        }
    }
}
