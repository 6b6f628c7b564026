/*
 * Controls a playback pipeline built from a media extractor, a codec and an AudioTrack. play
 * chooses its action by state: state 3 starts a PlayerTask on a new named thread, state 2
 * schedules a resume task 200 ms later on the handler, and any other state is refused. State
 * changes go through setState, which posts a type 0 PlaybackEventRunnable to the handler.
 * postState forces state 3 and then posts a type 1 error. setupPipeline releases the codec,
 * extractor and AudioTrack, and clears the input and output flags, the sample count and the track
 * index.
 */
package app.playback;

import androidx.annotation.Nullable;

import app.device.model.TypedWrapper;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;

import com.fennolor.sxfireadyhostsdk.SXFIProcess;

import logging.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaCodecPlayer {

    public int state = 3;

    public TypedWrapper playbackListener;

    public Uri sourceUri;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the player. Every event and resume task runs on that thread.
     */
    public final Handler handler = new Handler();
    @Nullable public Runnable pendingRunnable = null;

    /*
     * Media player objects
     */
    public final boolean autoStart = true;
    public MediaFormat format;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers;
    public ByteBuffer[] outputBuffers;
    public boolean inputEos = false;
    public boolean outputEos = false;
    public int retryCount = 0;
    public int pendingCount = 0;
    public int bufferCount = 2;
    public int queuedCount = 12;
    public AudioTrack audioTrack;
    public Thread decodeThread;
    public int trackIndex = -1;
    public MediaCodec.BufferInfo bufferInfo;
    public int sampleCount;

    public long lastWriteTime = 0;
    public boolean playRequested = false;
    public boolean resumeRequested = false;
    public long seekTimeUs;
    public long lastSeekUs = -1;
    public long lastPtsUs = -1;

    public final Object lock = new Object();

    public final AtomicBoolean stopRequested = new AtomicBoolean(false);
    public final AtomicBoolean releaseRequested = new AtomicBoolean(false);

    /**
     * Synchronized so that concurrent callers update state one at a time. The listener is notified
     * only when one is set.
     */
    public final synchronized void setState(int newState) {
        this.state = newState;
        if (playbackListener != null) {
            handler.post(new PlaybackEventRunnable(this, newState, 0));
        }
    }

    /**
     * 停止状態にしてからエラーを通知する。
     */
    public final void postState(int newState) {
        // Forces state 3 first. Because setState also posts a state-change event when a listener
        // exists, the listener receives the stop event before the error event.
        setState(3);
        if (playbackListener == null) {
            return;
        }
        handler.post(new PlaybackEventRunnable(this, newState, 1));
    }

    /*
     * デコーダ・エクストラクタ・AudioTrackを解放し，状態を初期化する。
     */
    public final void setupPipeline() {
        this.outputEos = false;
        this.inputEos = false;
        this.sampleCount = 0;
        this.trackIndex = -1;

        // SXFIProcess is reset before the old codec, extractor and track are released.
        SXFIProcess.reset();
        // If stop throws, the exception is caught and the codec is still released and its
        // reference cleared.
        if (this.codec != null) {
            try {
                this.codec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                this.codec.release();
                this.codec = null;
                Logger.info("MediaCodecPlayer", "setupPipeline: release mMediaDecoder", true);
            }
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
            Logger.info("MediaCodecPlayer", "setupPipeline: release mMediaExtractor", true);
        }
        // Each reference is nulled after release, so a second call to setupPipeline skips whatever
        // is already gone.
        if (audioTrack != null) {
            this.audioTrack.stop();
            this.audioTrack.release();
            audioTrack = null;
            Logger.info("MediaCodecPlayer", "setupPipeline: release mAudioTrack", true);
        }
    }

    public final void play() {

        if (sourceUri == null) {
            Logger.warn("MediaCodecPlayer", "play> source uri is null!");
            // PlaybackEventRunnable shows error code 8 as an unsupported media format message.
            postState(8);
            return;
        }

        switch (state) {
            case 2:
                Logger.info("MediaCodecPlayer", "resume playback", true);
                final Handler handler = this.handler;
                // Cancelling the earlier pending task first means that several play calls within
                // 200 ms lead to a single resume.
                handler.removeCallbacks(this.pendingRunnable);
                this.pendingRunnable = new PlayerTask(this, 2);
                handler.postDelayed(pendingRunnable, 200);
                break;
            case 3:
                Logger.info("MediaCodecPlayer", "start playback", true);
                this.playRequested = true;
                this.resumeRequested = true;
                if (this.decodeThread != null) {
                    this.decodeThread = null;
                }

                // Mode 3 runs on its own thread, unlike the mode 2 resume, which runs on the
                // handler.
                Thread decodeThread = new Thread(new PlayerTask(this, 3));
                this.decodeThread = decodeThread;
                decodeThread.setName("creativeMediaThread");
                this.decodeThread.start();
                break;
            default:
                Logger.warn("MediaCodecPlayer", "play> audio is playing");
                break;
        }
    }

}
