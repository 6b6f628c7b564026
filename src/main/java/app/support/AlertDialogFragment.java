/*
 * Supplies the fragment's dialog: the preset AlertDialog when the alertDialog field is set,
 * otherwise an empty AlertDialog built once from the host activity and cached in the dialog field;
 * cancel events go to the optional listener when one is set.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class AlertDialogFragment extends DialogFragment {
    public AlertDialog alertDialog;
    public DialogInterface.OnCancelListener cancelListener;
    public AlertDialog dialog;

    public AlertDialogFragment() {}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DialogInterface.OnCancelListener onCancelListener = this.cancelListener;
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog alertDialog = this.alertDialog;
        if (alertDialog != null) {
            return alertDialog;
        }
        // Only this fallback path turns off the fragment's own showing of the dialog; a preset
        // dialog leaves that setting unchanged.
        setShowsDialog(false);
        if (this.dialog == null) {
            Activity activity = getActivity();
            Preconditions.checkNotNull(activity);
            this.dialog = new AlertDialog.Builder(activity).create();
        }
        return this.dialog;
    }

    public AlertDialogFragment(int i) {}
}
