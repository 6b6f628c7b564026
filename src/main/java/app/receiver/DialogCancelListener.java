package app.receiver;

import android.content.DialogInterface;

import com.facebook.internal.WebDialog;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final WebDialog dialog;

    public DialogCancelListener(WebDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancelling through the DialogInterface is forwarded to cancel on the held WebDialog.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        WebDialog dialog = this.dialog;
        dialog.cancel();
    }
}
