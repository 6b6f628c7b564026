/*
 * Handles a dialog button press according to kind. Kind 1 dismisses the dialog and then activates
 * the SDK app configuration with the shared application context. Kind 4 starts the login activity
 * with an empty prefill and a false flag, without dismissing the dialog. Every other kind only
 * dismisses.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;

import app.util2.MiscUtils;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int kind;

    public ConfirmDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            case 1:
                dialog.dismiss();
                SXFIProcess.getInstance().activateAppConfig(Common.appContext);
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                MiscUtils.startLoginActivity("", false);
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
