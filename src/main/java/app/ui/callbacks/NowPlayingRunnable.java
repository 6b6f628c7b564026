/*
 * Runs one of three UI tasks on the Now Playing activity, chosen by the action code. One swaps the
 * toolbar title for the device name with animations, one refreshes the seek bar and time labels,
 * and one animates the volume panel away. The progress task re-posts activity.progressUpdater
 * every 500 ms. It keeps repeating until that runnable is removed from uiHandler, or until a step
 * before the re-post throws.
 */
package app.ui.callbacks;

import android.view.View;

import app.playback.PlaybackManager;
import app.util2.MiscUtils;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;

/*
 * Runnables posted on the Now Playing screen's handler; the action selects
 * which one runs.
 */
public final class NowPlayingRunnable implements Runnable {

    /**
     * 0 and 1 pick the title and progress tasks; any other value hides the volume panel.
     */
    private final int action;
    private final NowPlayingActivity activity;

    public NowPlayingRunnable(NowPlayingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        NowPlayingActivity activity = this.activity;
        switch (action) {
            case 0: // show device title
                if (activity.deviceNameText != null) {
                    // Any running animation is cancelled first, so the new one starts cleanly.
                    activity.deviceNameText.clearAnimation();
                    MiscUtils.startViewAnimation(activity, activity.deviceNameText, 2130771998);
                    activity.deviceNameText.setVisibility(View.VISIBLE);
                }

                View title = activity.findToolbarTextView();
                if (title != null) {
                    title.clearAnimation();
                    MiscUtils.startViewAnimation(activity, title, 2130771999);
                    title.setVisibility(View.GONE);
                }
                break;
            case 1: // UI progress updater
                try {
                    long position = PlaybackManager.getInstance().playbackPosition;
                    activity.updateSeekProgress(position);
                    // The next tick is posted before updateTimeLabels, so an exception from that
                    // call is logged without ending the loop.
                    activity.uiHandler.postDelayed(activity.progressUpdater, 500L);
                    activity.updateTimeLabels();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default: // hide volume controls
                try {
                    // Only a visible panel is animated, so a repeated post of this task does
                    // nothing once the panel is hidden.
                    if (activity.volumePanel.getVisibility() == View.VISIBLE) {
                        MiscUtils.startViewAnimation(activity, activity.volumePanel, 2130772020);
                        activity.volumePanel.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
