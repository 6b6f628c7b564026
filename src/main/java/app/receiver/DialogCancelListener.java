package app.receiver;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final LoginDialog dialog;

    public DialogCancelListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Cancelling through the DialogInterface is forwarded to cancel on the held LoginDialog.
     */
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        LoginDialog dialog = this.dialog;
        dialog.cancel();
    }
}
