/*
 * One listener class serves the tutorial menu items and chooses what to launch from its action
 * code. Code 0 opens the info-only walkthrough. Code 1 opens the head mapping video walkthrough
 * unless a device event is running. Any other code opens diagnostics in NoDetailViewActivity.
 * Analytics events are logged only when Common returns an analytics instance.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.callbacks.BaseActivity;
import com.fennolor.apps.superxfiplayer.activities.NoDetailViewActivity;
import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.apps.superxfiplayer.utils.Common;
import sxfi.device.SXFIDeviceManager;

public final class TutorialClickListener implements View.OnClickListener {
    /**
     * Action code fixed at construction; TutorialMenuFragment uses 0, 1 and 2.
     */
    public final int action;
    public final TutorialMenuFragment owner;

    public TutorialClickListener(final TutorialMenuFragment owner,
                                 final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                final TutorialMenuFragment fragment = owner;
                if (Common.getAnalytics() != null) {
                    Common.getAnalytics().logEvent("tutorial_begin", null);
                }
                // The FRAGMENT_TYPE extra is the only difference from action 1's intent: info-only
                // here, video-only there.
                Intent starterIntent = new Intent(fragment.getActivity(), WalkthroughActivity.class);
                starterIntent.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppIntroInfoOnlyNoHeadMapping");
                fragment.startActivity(starterIntent);
                break;
            }
            case 1: {
                final TutorialMenuFragment fragment = owner;
                final Activity activity = fragment.getActivity();
                final SXFIDeviceManager sxfiDeviceManager = SXFIDeviceManager.getInstance();
                // During a device event the head mapping video is not started; a BaseActivity host
                // blinks its snackbar instead.
                if (sxfiDeviceManager.isActiveDeviceEventRunning()) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).blinkSnackbar();
                    }
                } else {
                    if (Common.getAnalytics() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tutorial", "How to do Head Mapping");
                        Common.getAnalytics().logEvent("tutorial_play", bundle);
                    }
                    Intent starterIntent = new Intent(fragment.getActivity(), WalkthroughActivity.class);
                    starterIntent.putExtra("WalkthroughActivity.FRAGMENT_TYPE", "WizardFragment_AppIntroVideoOnly");
                    // Unlike the other actions, this one starts from the host activity and skips
                    // the launch when there is none, so a detached fragment launches nothing.
                    if (activity != null) {
                        activity.startActivity(starterIntent);
                    }
                }
                break;
            }
            // Every code other than 0 and 1 ends up here, so a new action needs its own case above
            // this default.
            default: {
                final TutorialMenuFragment fragment = owner;
                Intent starterIntent = new Intent(fragment.getActivity(), NoDetailViewActivity.class);
                starterIntent.putExtra("NoDetailViewActivity.FRAGMENT_TYPE", "DiagnosticsFragment");
                fragment.startActivity(starterIntent);
                break;
            }
        }
    }
}
