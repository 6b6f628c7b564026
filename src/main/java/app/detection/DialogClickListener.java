/*
 * Handles a dialog button, with the fixed code i choosing the action. Code 0 dismisses the dialog
 * and finishes the activity. Any other value dismisses it and routes to the activity's back-press
 * handling.
 */
package app.detection;

import android.content.DialogInterface;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int i;
    public final EarMappingActivity activity;

    public DialogClickListener(EarMappingActivity activity, int i) {
        this.i = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.i) {
            case 0:
                dialogInterface.dismiss();
                this.activity.finish();
                break;
            default:
                dialogInterface.dismiss();
                this.activity.onBackPressed();
                break;
        }
    }
}
