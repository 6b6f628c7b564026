/*
 * Sets the visibility of the activity's left and right icon views from show and isLeft. Action 0
 * treats the two icons as exclusive, while any other action touches only the chosen side. Hidden
 * icons get GONE rather than INVISIBLE, so they give up their layout space.
 */
package app.detection;

import android.view.View;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * Shows or hides the capture screen's left and right side indicators.
 */
public final class VisibilityRunnable implements Runnable {
    public final int action;
    public final EarMappingActivity activity;
    public final boolean show;
    public final boolean isLeft;

    public VisibilityRunnable(EarMappingActivity activity, boolean show, boolean isLeft, int action) {
        this.action = action;
        this.activity = activity;
        this.show = show;
        this.isLeft = isLeft;
    }

    public final void run() {
        switch(this.action) {
            case 0:
                // With action 0, show=false hides both icons. show=true makes the isLeft side
                // VISIBLE and the other GONE, so at most one icon remains shown.
                if (!this.show) {
                    this.activity.iconLeftView.setVisibility(View.GONE);
                    this.activity.iconRightView.setVisibility(View.GONE);
                } else if (this.isLeft) {
                    this.activity.iconLeftView.setVisibility(View.VISIBLE);
                    this.activity.iconRightView.setVisibility(View.GONE);
                } else {
                    this.activity.iconLeftView.setVisibility(View.GONE);
                    this.activity.iconRightView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Other actions leave the opposite icon as it is, so both can end up visible. For
                // example, one call with show=true and isLeft=true followed by one with
                // isLeft=false shows both.
                if (this.show) {
                    if (this.isLeft) {
                        this.activity.iconLeftView.setVisibility(View.VISIBLE);
                    } else {
                        this.activity.iconRightView.setVisibility(View.VISIBLE);
                    }
                } else if (this.isLeft) {
                    this.activity.iconLeftView.setVisibility(View.GONE);
                } else {
                    this.activity.iconRightView.setVisibility(View.GONE);
                }
        }

    }
}
