/*
 * Serves two seek bars on the Now Playing screen: action 0 is the track progress bar and any other
 * value is the volume bar. Both treat progress as a share of 500 and scale it to the song duration
 * or to the music stream's maximum volume. Releasing the progress bar performs the seek on the
 * MediaCodecPlayer itself. It clamps the position, moves the extractor, flushes the AudioTrack and
 * wakes the thread waiting on the player lock. The volume bar cancels its hide timer while it is
 * touched and starts it again for three seconds on release.
 */
package app.ui.callbacks;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.widget.SeekBar;

import logging.Logger;
import app.playback.MediaCodecPlayer;
import app.playback.PlaybackManager;
import app.playback.PlayerTask;
import com.fennolor.apps.superxfiplayer.activities.NowPlayingActivity;

/*
 * SeekBarChangeListener shared by Now Playing volume bar and progress bar view of sxfi
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final int action;
    private final NowPlayingActivity activity;

    public SeekBarListener(NowPlayingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (action) {
            case 0:
                // The elapsed label shows as pressed only while the user drags;
                // onStopTrackingTouch clears it.
                activity.elapsedText.setPressed(true);
                break;
            default:
                NowPlayingActivity activity = this.activity;
                // Keeps the volume panel on screen while the user drags.
                activity.uiHandler.removeCallbacks(activity.hideVolumeRunnable);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (action) {
            case 0:
                PlaybackManager instance = PlaybackManager.getInstance();
                // Example: a 200000 ms song at progress 250 gives 200000 * 250 / 500 = 100000 ms.
                // The product is computed in long before the division.
                long position = PlaybackManager.getInstance().songDuration * seekBar.getProgress() / 500L;
                MediaCodecPlayer player = instance.mediaPlayer;
                // Without a player or a data source the seek is skipped, but the pressed state
                // below is still cleared.
                if (player != null && instance.dataSourceSet) {
                    if (position < 0L) {
                        position = 0L;
                    }
                    long duration = instance.songDuration;
                    // Example: with a 180000 ms song, any position at or past the end becomes
                    // 179990 ms; songs shorter than 10 ms clamp to 0.
                    if (position >= duration) {
                        position = duration - 10L;
                        if (position < 0L) {
                            position = 0L;
                        }
                    }
                    instance.playbackPosition = position;
                    if (player.sourceUri == null) {
                        Logger.warn("MediaCodecPlayer", "seek> setDataSource first!");
                    } else {
                        // stopRequested is raised before the extractor moves, and it is lowered
                        // only after the flush and after releaseRequested has been set.
                        player.stopRequested.set(true);
                        MediaExtractor extractor = player.extractor;
                        if (extractor != null) {
                            // MediaExtractor takes microseconds, and mode 2 is
                            // SEEK_TO_CLOSEST_SYNC. Without an extractor, the position is kept as the
                            // start position instead.
                            extractor.seekTo(1000L * position, 2);
                            // With an extractor, the position is applied by the seek itself, so
                            // lastWriteTime restarts at 0.
                            player.lastWriteTime = 0L;
                        } else {
                            player.lastWriteTime = position;
                        }
                        // pause output while flushing, resume afterwards if it was playing
                        boolean wasPlaying;
                        // Output is paused before the flush only in state 1, and only then is it
                        // resumed afterwards.
                        if (player.state == 1) {
                            player.audioTrack.pause();
                            wasPlaying = true;
                        } else {
                            wasPlaying = false;
                        }
                        AudioTrack audioTrack = player.audioTrack;
                        if (audioTrack != null) {
                            audioTrack.flush();
                        }
                        player.releaseRequested.set(true);
                        player.stopRequested.set(false);
                        // notify must be called while holding player.lock, as Object.notify
                        // requires; it wakes one thread waiting on that lock.
                        synchronized (player.lock) {
                            player.lock.notify();
                        }
                        if (wasPlaying) {
                            player.audioTrack.play();
                        }
                        if (player.playbackListener != null) {
                            // The listener is told about the seek through the player's handler,
                            // using the clamped position.
                            player.handler.post(new PlayerTask(player, position));
                        }
                    }
                }
                activity.elapsedText.setPressed(false);
                break;
            default:
                NowPlayingActivity activity = this.activity;
                // The volume panel hides three seconds after the finger lifts, unless another
                // touch removes hideVolumeRunnable first.
                activity.uiHandler.postDelayed(activity.hideVolumeRunnable, 3000L);
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        NowPlayingActivity activity = this.activity;
        switch (action) {
            case 0:
                // Only drags by the user move the playback position, so programmatic progress
                // updates do not feed back into playback.
                if (fromUser) {
                    PlaybackManager.getInstance().playbackPosition = (PlaybackManager.getInstance().songDuration * ((long)progress)) / 500L;
                    activity.updateTimeLabels();
                    break;
                }
                break;
            default:
                // Example: with a stream maximum of 15 and progress 250, the volume is 15 * 250 /
                // 500 = 7, because integer division rounds down. The result is also kept in
                // selectedPage.
                activity.selectedPage = (PlaybackManager.getInstance().audioManager.getStreamMaxVolume(3) * progress) / 500;
                PlaybackManager instance = PlaybackManager.getInstance();
                float f = activity.selectedPage;
                AudioManager audioManager = instance.audioManager;
                if (audioManager != null) {
                    audioManager.setStreamVolume(3, (int)f, 8);
                }
                break;
        }
    }
}
