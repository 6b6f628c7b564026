/*
 * Closes the hosting activity from a dialog button. Kind 0 dismisses the clicked dialog, while
 * every other kind dismisses and clears the activity's pendingDialog, which must therefore be
 * non-null. Both then finish the activity.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity activity;

    public FinishActivityListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                activity.finish();
                break;
            default:
                activity.pendingDialog.dismiss();
                activity.pendingDialog = null;
                activity.finish();
                break;
        }
    }

}
