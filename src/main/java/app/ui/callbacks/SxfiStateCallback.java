package app.ui.callbacks;

import logging.Logger;
import app.playback.PlaybackManager;
import app.enums.EnumMappings;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;
import sxfi.device.ConnectionListener;

/*
 * SXFI state callbacks invoked by the device/playback layer. Each variant simply
 * forwards the on/off state to the component that displays it (the now-playing
 * SXFI button + playlist adapter, or the playback-manager's cached flag).
 */
public final class SxfiStateCallback implements ConnectionListener {

    private final int action;
    private final Object target;

    public SxfiStateCallback(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onStateChanged(boolean isOn) {
        switch (action) {
            // The button is always updated. The playlist adapter's flag is updated and its rows
            // rebound only when the adapter is not null.
            case 0: {
                Logger.log("NowPlayingActivity", EnumMappings.appendBoolean("onQuerySXFIButtonState> isSXFIEnabled: ", isOn), true);
                NowPlayingActivity activity = (NowPlayingActivity) target;
                activity.updateSxfiButton(isOn);
                if (activity.playlistAdapter != null) {
                    activity.playlistAdapter.hasSelection = isOn;
                    activity.playlistAdapter.notifyDataSetChanged();
                }
                return;
            }
            default:
                Logger.log("PlaybackManager", EnumMappings.appendBoolean("onQuerySXFIButtonState> sxfiState: ", isOn), true);
                ((PlaybackManager) target).sxfiDeviceEnabled = isOn;
                return;
        }
    }
}
