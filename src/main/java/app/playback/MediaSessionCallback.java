/*
 * Turns media session commands into actions on the shared PlaybackManager. Only mode 0 acts; every
 * other mode ignores all commands. When the active device is SXFI ready, commands are only traced
 * and playback is left alone. syncPlaybackState, armed by isStateChangeRequired, chooses between
 * onPlay and onPause from the session's published state and allowed actions. Stop, rewind,
 * fast-forward, prepare and custom action do nothing.
 */
package app.playback;

import app.receiver.MessageDispatchHandler;
import app.sdk.AppUtils;
import sxfi.device.DeviceManager;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaSessionManager;

import logging.Logger;

import java.lang.ref.WeakReference;

public final class MediaSessionCallback extends MediaSessionCompat.Callback {

    /**
     * Held weakly so the callback does not keep the session alive. Once the session is collected,
     * syncPlaybackState does nothing.
     */
    public WeakReference mediaSessionRef;
    public final int mode;
    public MessageDispatchHandler playerHandler;
    public boolean isStateChangeRequired;

    public MediaSessionCallback(int mode) {
        this.mode = mode;
        playerHandler = null;
    }

    /**
     * Runs at most once per arming: the flag is cleared and message 1 is removed from
     * playerHandler before any toggle. playerHandler must be set before this call, since the
     * constructor leaves it null.
     */
    public final void syncPlaybackState(MediaSessionManager.RemoteUserInfo rc) {
        if (isStateChangeRequired) {
            isStateChangeRequired = false;
            playerHandler.removeMessages(1);
            MediaSessionCompat mediaSessionCompat = (MediaSessionCompat) mediaSessionRef.get();
            if (mediaSessionCompat != null) {
                PlaybackStateCompat playbackStateCompat = mediaSessionCompat.getController().getPlaybackState();
                // A missing playback state counts as no actions and not playing, so neither branch
                // runs.
                long actions = playbackStateCompat == null ? 0L : playbackStateCompat.getActions();
                boolean isPlaying = playbackStateCompat != null && playbackStateCompat.getState() == 3;
                // 0x204 is ACTION_PLAY combined with ACTION_PLAY_PAUSE, and 0x202 is ACTION_PAUSE
                // combined with ACTION_PLAY_PAUSE. Example: actions 0x200 in state 3 (playing) set
                // canPause, so onPause runs.
                boolean canPlay = (actions & 0x204L) != 0x0L;
                boolean canPause = (actions & 0x202L) != 0x0L;
                if (isPlaying && canPause) {
                    onPause();
                } else if (!isPlaying && canPlay) {
                    onPlay();
                }
            }
        }
    }

    public void onPlay() {
        switch (mode) {
            case 0:
                Logger.info("AudioPlaybackService", "MediaSessionCallback.onPlay>", true);
                Logger.getTracer().trace("AudioPlaybackService MediaSessionCallback.onPlay>");
                DeviceManager dm = DeviceManager.getInstance();

                if (dm.isActiveDeviceSxfiReady()) {
                    Logger.getTracer().trace("AudioPlaybackService do not update playback state from this callback because device is in synchronous mode.");
                } else {
                    // The isPlaying check keeps a repeated play press from restarting playback or
                    // logging twice.
                    if (!PlaybackManager.getInstance().isPlaying()) {
                        PlaybackManager.getInstance().startPlayback();
                        AppUtils.logMusicPlay("Media Button", PlaybackManager.getInstance().isSXFIEnabled());
                    }
                }

                break;
            default:
                break;
        }
    }

    public void onPause() {
        switch (mode) {
            case 0:
                Logger.info("AudioPlaybackService", "MediaSessionCallback.onPause>", true);
                Logger.getTracer().trace("AudioPlaybackService MediaSessionCallback.onPause>");
                DeviceManager dm = DeviceManager.getInstance();
                if (dm.isActiveDeviceSxfiReady()) {
                    Logger.getTracer().trace("AudioPlaybackService do not update playback state from this callback because device is in synchronous mode.");
                } else {
                    if (PlaybackManager.getInstance().isPlaying()) {
                        PlaybackManager.getInstance().pause2();
                        AppUtils.logMusicPause("Media Button");
                    }
                }

                break;
            default:
                break;
        }
    }

    public void onSkipToNext() {
        switch (mode) {
            case 0:
                Logger.info("AudioPlaybackService", "MediaSessionCallback.onSkipToNext>", true);
                Logger.getTracer().trace("AudioPlaybackService MediaSessionCallback.onSkipToNext>");
                DeviceManager dm = DeviceManager.getInstance();
                if (dm.isActiveDeviceSxfiReady()) {
                    Logger.getTracer().trace("AudioPlaybackService do not update playback state from this callback because device is in synchronous mode.");
                } else {
                    // Stops, advances and restarts, in that order. With no playlist, nothing
                    // happens.
                    if (PlaybackManager.getInstance().playlist != null) {
                        PlaybackManager.getInstance().stopPlayback();
                        PlaybackManager.getInstance().skipToNextTrack();
                        PlaybackManager.getInstance().startPlayback();
                    }
                }

                break;
            default:
                break;

        }
    }

    public final void onStop(){

    }

    public final void onRewind(){

    }

    public final void onFastForward(){

    }

    public final void onPrepare(){

    }

    public final void onCustomAction(){

    }
}
