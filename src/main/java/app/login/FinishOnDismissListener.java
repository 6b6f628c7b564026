/*
 * A dialog dismiss listener that finishes the given activity whenever the dialog closes, whatever
 * closed it, so the screen goes away with the dialog.
 */
package app.login;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public final class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final FragmentActivity activity;

    public FinishOnDismissListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.finish();
    }
}
