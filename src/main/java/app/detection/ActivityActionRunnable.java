/*
 * Carries one EarMappingActivity action as a Runnable, chosen by the integer action code. Code 0
 * dismisses the shared alertDialog, 1 leaves for NoDetailViewActivity, 2 hands the current full
 * frame to the worker and 3 starts the overlay blink. Code 4 builds and shows a dialog that cannot
 * be cancelled, and any other code marks an empty detection as pending. Actions 0 and 4 work
 * together through activity.alertDialog: 4 fills it and 0 clears it.
 */
package app.detection;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.apps.earrecognizer.EarMappingActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;

import logging.Logger;

public final class ActivityActionRunnable implements Runnable {
    public final int action;
    public final EarMappingActivity activity;

    public ActivityActionRunnable(EarMappingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    public final void run() {
        switch(this.action) {
            case 0:
                // The field is cleared only when the dialog was showing. A dialog that exists but
                // is hidden stays referenced, so a later action 4 will not build a new one.
                if (this.activity.alertDialog != null && this.activity.alertDialog.isShowing()) {
                    this.activity.alertDialog.dismiss();
                    this.activity.alertDialog = null;
                }
                break;
            case 1:
                // exitWithResult is called before the new activity is started. The intent carries
                // a single boolean extra under the key EarMappingActivity.
                this.activity.exitWithResult();
                Intent intent = new Intent(this.activity, NoDetailViewActivity.class);
                intent.addFlags(603979776);
                intent.putExtra("EarMappingActivity", true);
                this.activity.startActivity(intent);
                break;
            case 2:
                this.activity.postFrameToWorker(this.activity.fullFrameBitmap);
                break;
            case 3:
                // The target is made visible before its animation starts.
                this.activity.overlayImage.setVisibility(View.VISIBLE);
                this.activity.overlayImage.startAnimation(this.activity.blinkAnimation);
                break;
            case 4:
                // The null check stops repeated action-4 posts from stacking dialogs. Because back
                // and outside touches cannot cancel the dialog, action 0 is the path that closes
                // it.
                if (this.activity.alertDialog == null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
                    View alertLayout = this.activity.getLayoutInflater().inflate(2131492947, (ViewGroup)null);
                    dialog.setView(alertLayout);
                    this.activity.alertDialog = dialog.create();
                    this.activity.alertDialog.setCancelable(false);
                    this.activity.alertDialog.setCanceledOnTouchOutside(false);
                    if(this.activity.alertDialog.getWindow() != null) {
                        this.activity.alertDialog.getWindow().setBackgroundDrawableResource(2131100718);
                    }
                    this.activity.alertDialog.show();
                }
                break;
            default:
                // Every action code other than 0 to 4 lands here.
                Logger.info("EarMappingActivity", "mStartEmptyDetectionRunnable> run>");
                this.activity.emptyDetectionPending = true;
        }

    }
}
