/*
 * Runs the action for a button press on a dialog owned by the main activity, chosen by an id fixed
 * at construction. Id 0 stops any playing audio along with its service and closes the activity;
 * every other id asks for a verification email.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import app.device.ProductStatusListener;
import app.playback.PlaybackManager;

import com.fennolor.apps.superxfiplayer.activities.MainActivity;
import com.fennolor.sxfireadyhostsdk.SXFIAccountMgr;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity, int i) {
        this.actionId = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            case 0:
                int i2 = MainActivity.LOADER_ID;
                // Playback and its service are stopped before the activity finishes, and only
                // while something is playing.
                if (PlaybackManager.getInstance().isPlaying()) {
                    PlaybackManager.getInstance().stopPlaybackAndService(true);
                }
                dialogInterface.dismiss();
                mainActivity.finish();
                return;
            default:
                SXFIAccountMgr.getInstance().getUserID();
                // The reply comes back through a ProductStatusListener built with code 7 and the
                // activity.
                SXFIAccountMgr.getInstance().requestAccountVerificationEmail(new ProductStatusListener(7, mainActivity));
                return;
        }
    }
}
