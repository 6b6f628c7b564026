/*
 * Performs one of three jobs for a PlaybackManager, chosen by the type given at construction: 0 is
 * a once-a-second progress tick, 1 handles the end of a track, and any other value reapplies the
 * stored SXFI and GEQ settings. It reads and writes the manager's fields and calls its methods
 * directly.
 */
package app.playback;

import android.content.SharedPreferences;

import app.equalizer.EQUtils;
import app.equalizer.EqPreset;

import com.fennolor.apps.superxfiplayer.utils.Common;

import sxfi.device.DeviceManager;

// ══════════════════════════════════════════════════════════════════════════════
// PlaybackTimerTask
// ══════════════════════════════════════════════════════════════════════════════
public final class PlaybackTimerTask implements Runnable {
    public final int type;
    public final PlaybackManager manager;

    public PlaybackTimerTask(final PlaybackManager mgr, final int type) {
        this.type = type;
        this.manager = mgr;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                // Advance the playback position every second and reschedule
                try {
                    // Reposting progressRunnable with the same 1000 ms delay keeps the tick going,
                    // adding 1000 to the position each time; an exception is printed and the
                    // pendingCount check still runs.
                    this.manager.playbackPosition += 1000L;
                    this.manager.handler.postDelayed(this.manager.progressRunnable, 1000L);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Once more than 4000 ms have played, a nonzero pendingCount is cleared; ticking
                // from 0, this happens at 5000.
                if (this.manager.pendingCount != 0 && this.manager.playbackPosition > 4000L)
                    this.manager.pendingCount = 0;
                break;
            case 1:
                // Stop at the end of the queue when repeat mode is 1, otherwise move to the next track
                final PlayQueue playQueue = this.manager.playlist;
                // getNextPosition returns 0 after the last track; with 3 tracks at position 2 it
                // returns 0, so with repeatMode 1 playback and the service stop instead of
                // wrapping.
                if (playQueue.repeatMode == 1 && playQueue.getNextPosition() <= 0)
                    this.manager.stopPlaybackAndService(true);
                else {
                    this.manager.stopPlayback();
                    this.manager.skipToNextTrack();
                    this.manager.startPlayback();
                }
                break;
            default:
                // Reapply the stored SXFI and GEQ settings
                final Common mainApp = (Common) Common.appContext;
                final SharedPreferences prefs = mainApp.preferences;
                // Defaults to enabled when the preference was never written; the value is stored
                // on the manager before setSXFIEffect uses it.
                this.manager.sxfiEnabled = prefs.getBoolean("PenguinPreference_SXFIEffects", true);
                this.manager.setSXFIEffect(this.manager.sxfiEnabled, false, false);
                final EqPreset utils = EQUtils.getLastUsedEffect(Common.appContext);
                this.manager.setGEQGains(utils.gains, false, false);
                DeviceManager.getInstance().registerDeviceInfoListener(this.manager.sxfiSettingsListener);
                break;
        }
    }
}
