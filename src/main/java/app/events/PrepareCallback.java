package app.events;

import app.playback.MediaCodecPlayer;
import app.playback.PlaybackManager;

import logging.Logger;

/**
 * Posted by the player once the track's format is known: reports mime type, duration, output
 * sample rate and channel count, and hands the duration read from the track to the playback
 * manager the player reports to.
 */
public final class PrepareCallback implements Runnable {
    public final MediaCodecPlayer player;
    public final String mime;
    public final long durationMs;
    public final int sampleRate;
    public final int channels;

    public PrepareCallback(MediaCodecPlayer player, String mime, long durationMs, int sampleRate, int channels) {
        this.player = player;
        this.mime = mime;
        this.durationMs = durationMs;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    @Override
    public final void run() {
        Logger.info("PlaybackManager", "onPrepared> mime: " + mime + " duration: " + durationMs + " sampleRate: "
                + sampleRate + " channels: " + channels, true);
        if (player.playbackListener != null && player.playbackListener.delegate instanceof PlaybackManager) {
            ((PlaybackManager) player.playbackListener.delegate).songDuration = durationMs;
        }
    }
}
