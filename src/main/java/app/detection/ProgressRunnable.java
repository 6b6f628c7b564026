/*
 * Updates EarMappingActivity progress or guide visuals. Action 0 fills one marker progress bar to
 * 100, with state choosing right when true and left when false. Any other action shows the guide
 * image when state is true and hides it otherwise.
 */
package app.detection;

import android.view.View;
import android.widget.ProgressBar;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

public final class ProgressRunnable implements Runnable {
    public final int action;

    public ProgressRunnable(EarMappingActivity activity, boolean state, int action) {
        this.action = action;
        this.activity = activity;
        this.state = state;
    }

    public final boolean state;
    public final EarMappingActivity activity;

    public final void run() {
        switch(this.action) {
            case 0:
                ProgressBar target = this.state ? this.activity.markerProgressRight : this.activity.markerProgressLeft;
                target.setProgress(100);
                break;
            default:
                if (this.state) {
                    this.activity.setViewsVisibilityOnUi(View.VISIBLE, this.activity.guideImage);
                } else {
                    this.activity.setViewsVisibilityOnUi(View.INVISIBLE, this.activity.guideImage);
                }
        }

    }
}
