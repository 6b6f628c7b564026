package app.detection;

import com.fennolor.apps.earrecognizer.EarMappingActivity;

/**
 * 0 is View.VISIBLE and 8 is View.GONE.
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
            // Action 0 shows at most one indicator: the chosen side with the other gone, or
            // neither when show is false.
            case 0:
                if (!this.show) {
                    this.activity.iconLeftView.setVisibility(8);
                    this.activity.iconRightView.setVisibility(8);
                } else if (this.isLeft) {
                    this.activity.iconLeftView.setVisibility(0);
                    this.activity.iconRightView.setVisibility(8);
                } else {
                    this.activity.iconLeftView.setVisibility(8);
                    this.activity.iconRightView.setVisibility(0);
                }
                break;
            default:
                // Other actions change only the side named by isLeft and leave the other indicator
                // as it is.
                if (this.show) {
                    if (this.isLeft) {
                        this.activity.iconLeftView.setVisibility(0);
                    } else {
                        this.activity.iconRightView.setVisibility(0);
                    }
                } else if (this.isLeft) {
                    this.activity.iconLeftView.setVisibility(8);
                } else {
                    this.activity.iconRightView.setVisibility(8);
                }
        }

    }
}
