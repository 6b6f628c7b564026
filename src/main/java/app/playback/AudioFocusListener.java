/*
 * Reacts to audio focus changes by reading and writing the playback service's fields directly. On
 * a duckable loss, it saves the music stream volume in playbackMode, lowers the stream, and marks
 * the duck with isPlaying. Regaining focus restores the saved level and clears both fields. A full
 * or transient loss pauses playback and clears audioFocusGranted. VolumeFadeHandler reads and
 * clears the same two fields.
 */
package app.playback;

import android.media.AudioManager;

import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;

import app.sdk.AppUtils;

import logging.Logger;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final AudioPlaybackService service;

    public AudioFocusListener(AudioPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioPlaybackService s = this.service;

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Logger.info("AudioPlaybackService", "AudioManager.AUDIOFOCUS_GAIN");
                PlaybackManager.getInstance().isPlaying();
                if (PlaybackManager.getInstance().isPlaying()) {
                    // Restores the volume only when a duck was recorded and playback is active;
                    // stream 3 is the music stream.
                    if (s.isPlaying &&
                            s.playbackMode > 0) {
                        s.audioManager.setStreamVolume(3, s.playbackMode, AudioManager.FLAG_VIBRATE);
                        s.playbackMode = 0;
                        s.isPlaying = false;
                    }

                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Logger.info("AudioPlaybackService", "AudioManager.AUDIOFOCUS_LOSS");

                // Pauses only when something is playing, so the pause is logged once per actual
                // interruption.
                if (PlaybackManager.getInstance().isPlaying()) {
                    PlaybackManager.getInstance().pause2();
                    AppUtils.logMusicPause("Focus Lost");
                }

                s.audioFocusGranted = false;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Logger.info("AudioPlaybackService", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                s.playbackMode = s.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Ducks only when the volume is above 20 percent of the maximum. Example: with max
                // 15 and current 10, 10 > 3.0, so the stream drops to ceil(3.0) = 3 and 10 is kept
                // for restoring. At a current volume of 3 or less, nothing changes and the saved
                // level is cleared.
                if (s.playbackMode > (s.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2)) {
                    s.isPlaying = true;
                    Logger.info("AudioPlaybackService", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK!!!");
                    s.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            (int) Math.ceil(s.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.2), AudioManager.FLAG_VIBRATE);
                } else {
                    s.playbackMode = 0;
                    s.isPlaying = false;
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logger.info("AudioPlaybackService", "AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                // Unlike a full gain, this restores the saved volume whether or not playback is
                // active.
                if (s.isPlaying) {
                    if (s.playbackMode > 0) {
                        s.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, s.playbackMode, AudioManager.FLAG_VIBRATE);
                        s.playbackMode = 0;
                        s.isPlaying = false;
                    }
                }
                break;
            default:
                Logger.warn("AudioPlaybackService", "Unknown audio focus change code");
                break;
        }
    }
}
