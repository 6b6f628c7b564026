/*
 * Answers button clicks in dialogs shown by a BaseActivity, with dialogAction picking the
 * response. Ids 0 and 1 dismiss the dialog and finish the activity, 2 opens the system app-details
 * settings page, and any other value shows a full-screen feature dialog.
 */
package app.ui.callbacks;

import app.login.FullScreenDialogFragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity host; public final int dialogAction;
    public DialogClickListener(BaseActivity host, int dialogAction) {
        this.dialogAction = dialogAction; this.host = host;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (dialogAction) {
            case 0: {
                dialog.dismiss();
                host.finish();
                break;
            }
            case 1: {
                dialog.dismiss();
                host.finish();
                break;
            }
            case 2: {
                // The package URI names this app's package, so the settings screen opens on this
                // app's own page; this branch does not dismiss the dialog.
                Uri uri = Uri.fromParts("package", host.getPackageName(), null);
                host.startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri));
                break;
            }
            default: {
                new FullScreenDialogFragment()
                        .show(host.getSupportFragmentManager(), "SXFIFeatureDialogFragment");
            }
        }
    }
}
