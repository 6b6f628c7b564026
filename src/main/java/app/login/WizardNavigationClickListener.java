/*
 * Runs wizard button actions chosen by an action code. WizardPageFragment builds one instance per
 * code 0–5. Code 0 starts head mapping through the fragment's resultLauncher. Code 1 advances
 * WalkthroughActivity's pager. Codes 2 and 4 finish the host activity, and code 3 finishes it with
 * a result. Any other code calls onBackPressed.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.activity.ComponentActivity;

import com.fennolor.apps.superxfiplayer.activities.WalkthroughActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

import logging.Logger;
import app.playback.PlaybackManager;

public final class WizardNavigationClickListener implements View.OnClickListener {

    public final WizardPageFragment fragment;
    public final int action;

    public WizardNavigationClickListener(WizardPageFragment fragment, int action_) {
        this.action = action_;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action)
        {
            case 0:
            {
                // Head mapping was clicked
                PlaybackManager playbackManager = PlaybackManager.getInstance();
                // Only when SXFI runs over Bluetooth is playback paused and sxfiPending set to
                // true before head mapping starts. Otherwise playback is left untouched.
                if (PlaybackManager.isSXFIOverBluetooth())
                {
                    playbackManager.pause2();
                    playbackManager.sxfiPending = true;
                }

                // call head mapping API
                SXFIAccountMgr.getInstance().startHeadMappingProcess(fragment.resultLauncher);
                break;
            }

            case 1:
            {
                // go to next wizard page
                if (fragment.getActivity() instanceof WalkthroughActivity)
                {
                    WalkthroughActivity activity = (WalkthroughActivity)(fragment.getActivity());
                    int currentPage = activity.viewPager.getCurrentItem();
                    // For 5 pages (indexes 0–4), a click on index 3 moves to 4. A click on index 4
                    // fails the test, logs a warning and stays on the page.
                    if (currentPage < (activity.pageIds.size() - 1))
                    {
                        activity.viewPager.setCurrentItem(currentPage+1);
                    }
                    else
                    {
                        Logger.warn("WalkthroughActivity", "goToNextPage> already at the last page!");
                    }
                }
                break;
            }

            case 2:
            {
                // go to main screen
                Activity activity = fragment.getActivity();
                // getActivity() is null when the fragment is not attached, so the finish is
                // skipped.
                if (activity != null)
                {
                    activity.finish();
                }
                break;
            }

            case 3:
            {
                // return the result to the caller
                Intent intent = new Intent();
                // The result carries an HPC id of 0 and a request code of 2. The -1 passed to
                // setResult below is Activity.RESULT_OK.
                intent.putExtra("com.fennolor.apps.superxfiplayer.EXTRA_HPC_ID", 0);
                intent.putExtra("com.fennolor.apps.superxfiplayer.REQUEST_CODE_KEY", 2);
                Activity activity = fragment.getActivity();
                if (activity != null)
                {
                    activity.setResult(-1, intent);
                    activity.finish();
                }
                break;
            }

            case 4:
            {
                // finish
                Activity activity = fragment.getActivity();
                if (activity != null)
                {
                    activity.finish();
                }
                break;
            }

            default:
            {
                // go back
                ComponentActivity activity = fragment.getActivity();
                if (activity != null)
                {
                    // This routes through the activity's normal back handling, which in a pager
                    // host may step back rather than close.
                    activity.onBackPressed();
                }
                break;
            }
        }
    }

}
