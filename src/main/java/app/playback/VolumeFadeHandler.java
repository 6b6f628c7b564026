/*
 * Fades music in when playback starts, driven by message 0 repeating every 10 ms. The first tick,
 * which arrives while nothing plays, picks the target level, either mutes the stream or undoes a
 * duck recorded by AudioFocusListener, and starts playback. Later ticks raise fadeVolume toward 1
 * and set the stream to that share of the target. Other message codes are only logged.
 */
package app.playback;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.fennolor.apps.superxfiplayer.services.AudioPlaybackService;

import logging.Logger;

import java.lang.ref.WeakReference;

public final class VolumeFadeHandler extends Handler {

    public final WeakReference audioManagerRef;
    public float fadeVolume = 1.0f;
    /**
     * The stream index the fade climbs to: the current music volume, or the saved duck level when
     * one was pending.
     */
    private int fadeTargetVolume;
    public final AudioPlaybackService service;

    public VolumeFadeHandler(AudioPlaybackService service, AudioManager audioManager) {
        this.audioManagerRef = new WeakReference<>(audioManager);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.info("AudioPlaybackService", "mMediaplayerHandler.handleMessage" + msg.what);
        switch (msg.what) {
            case 0: {
                // If playback still has not started when the next tick arrives, this branch runs
                // again and the fade restarts from zero.
                if (!PlaybackManager.getInstance().isPlaying()) {
                    this.fadeVolume = 0.0f;
                    this.fadeTargetVolume = ((AudioManager) this.audioManagerRef.get()).getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Restores the saved duck level and clears both duck fields, so
                    // AudioFocusListener's restore conditions no longer hold afterwards.
                    if (this.service.isPlaying && this.service.playbackMode > 0) {
                        ((AudioManager) this.audioManagerRef.get()).setStreamVolume(AudioManager.STREAM_MUSIC, this.service.playbackMode, AudioManager.FLAG_VIBRATE);
                        this.fadeTargetVolume = this.service.playbackMode;
                        this.service.playbackMode = 0;
                        this.service.isPlaying = false;
                    } else {
                        ((AudioManager) this.audioManagerRef.get()).setStreamVolume(AudioManager.STREAM_MUSIC, (int) this.fadeVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }
                    PlaybackManager.getInstance().startPlayback();
                    sendEmptyMessageDelayed(0, 10);
                    return;
                }
                // Each tick adds 0.01, so about 100 ticks (1 second) reach 1. Each tick sets the
                // stream index to fadeVolume times the level saved on the first tick.
                this.fadeVolume += 0.01f;
                // Example: with a target of 10, 15 ticks give int(0.15 × 10) = 1. The cast rounds
                // down, so low levels stay at 0 for the first few ticks.
                if (this.fadeVolume < 1.0f) {
                    sendEmptyMessageDelayed(0, 10);
                } else {
                    this.fadeVolume = 1.0f;
                }
                ((AudioManager) this.audioManagerRef.get()).setStreamVolume(AudioManager.STREAM_MUSIC, (int) (this.fadeVolume * this.fadeTargetVolume), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
        }
    }
}
