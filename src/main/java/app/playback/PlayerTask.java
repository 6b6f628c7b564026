/*
 * Runs one of several player jobs, picked by taskId: marking the player paused, resuming it,
 * building and running the whole decode pipeline, refreshing the play/pause display, or handling
 * the end of a track. The pipeline job opens the source with MediaExtractor and picks the first
 * usable audio track. It then creates an AudioTrack and a MediaCodec decoder, and loops: it feeds
 * compressed samples in, takes decoded PCM out, passes it through SXFIProcess or bypasses it, and
 * writes the result to the AudioTrack. Pause and resume meet on the player's monitor: the loop
 * waits on it while resumeRequested is false, and the resume job sets the flag and calls notify.
 * Every job works on fields of the one shared MediaCodecPlayer. At end of stream the loop posts a
 * new task with id 4, which falls into the completion job that applies the repeat mode.
 */
package app.playback;

import app.events.PrepareCallback;
import app.image.MessageFormatter;
import app.sdk.StringUtils;
import logging.Logger;
import app.ui.callbacks.ScreenCallback;
import app.util.ActionResolver;
import com.fennolor.apps.superxfiplayer.utils.Common;
import com.fennolor.sxfireadyhostsdk.SXFIProcess;
import java.nio.ByteBuffer;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

public final class PlayerTask
        implements Runnable {
    /**
     * Shared player whose fields every branch reads and writes; its monitor also carries the
     * pause/resume handshake between the resume task and the pipeline loop.
     */
    public final MediaCodecPlayer player;
    /**
     * Selects the branch of run(): 0 marks paused, 1 refreshes the UI, 2 resumes, 3 runs the
     * pipeline, and any other value (4 is the one posted here) handles track completion.
     */
    public final int taskId;

    public PlayerTask(MediaCodecPlayer player, int taskId) {
        this.taskId = taskId;
        this.player = player;
    }

    /**
     * Fixes taskId at 1, the UI refresh branch, whatever long is passed; a call with an int
     * literal such as 4 picks the int constructor instead, because an exact int match wins over
     * widening to long.
     */
    public PlayerTask(MediaCodecPlayer player, long l) {
        this.taskId = 1;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                // State 2 is the same value the pipeline loop sets when it enters its pause wait.
                this.player.setState(2);
                return;
            }
            case 2: {
                MediaCodecPlayer mediaCodecPlayer = this.player;
                synchronized (mediaCodecPlayer) {
                    if (mediaCodecPlayer.sourceUri == null) {
                        Logger.error("MediaCodecPlayer", "resume> setDataSource first!");
                        return;
                    }
                    // State 3 is set only by the pipeline teardown, so resume is refused once the
                    // pipeline thread has finished and a new play is needed.
                    if (mediaCodecPlayer.state == 3) {
                        Logger.error("MediaCodecPlayer", "resume> call play first!");
                        return;
                    }
                    // The flag must be set before notify: the waiting loop re-checks
                    // resumeRequested after waking and would go back to waiting if it were still
                    // false.
                    mediaCodecPlayer.resumeRequested = true;
                    mediaCodecPlayer.setState(1);
                    synchronized (mediaCodecPlayer) {
                        mediaCodecPlayer.notify();
                    }
                    return;
                }
            }
            case 3: {
                MediaCodecPlayer mediaCodecPlayer = this.player;
                // The state is set to 1 before any setup, so it already reads as playing while the
                // extractor and decoder are still being built.
                mediaCodecPlayer.setState(1);
                // ── 1. Extractor setup ──
                Uri uri = mediaCodecPlayer.sourceUri;
                // Every early exit in this branch first calls setupPipeline() on the player and
                // then posts a state code: 4 here for extractor trouble, 5 for format or
                // AudioTrack trouble, and 2 for decoder trouble.
                if (uri == null) {
                    Logger.error("MediaCodecPlayer", "setupPipeline> Exception at initExtractor");
                    mediaCodecPlayer.setupPipeline();
                    mediaCodecPlayer.postState(4);
                    return;
                }
                MediaExtractor extractor = mediaCodecPlayer.extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(Common.appContext, uri, null);
                    // The bit depth is read from track 0, even though the audio track chosen later
                    // may have another index.
                    MediaFormat mediaFormat = mediaCodecPlayer.extractor.getTrackFormat(0);
                    int trackBitDepth = 16;
                    try {
                        trackBitDepth = mediaFormat.getInteger("bits-per-sample");
                    } catch (NullPointerException nullPointerException) {
                        // key missing: keep the 16-bit default
                    }
                    mediaCodecPlayer.trackIndex = trackBitDepth;
                    Logger.info("MediaCodecPlayer", "initExtractor > original mTrackBitDepth: " + mediaCodecPlayer.trackIndex, true);
                    // Whatever depth was read, trackIndex ends up 16: 24 becomes 16, and 16 stays
                    // 16; the raw value is kept only in the log line above.
                    mediaCodecPlayer.trackIndex = trackBitDepth = mediaCodecPlayer.trackIndex != 16 ? 16 : mediaCodecPlayer.trackIndex;
                } catch (Exception exception) {
                    Logger.error("MediaCodecPlayer", exception.toString());
                    exception.printStackTrace();
                    Logger.error("MediaCodecPlayer", "setupPipeline> Exception at initExtractor");
                    mediaCodecPlayer.setupPipeline();
                    mediaCodecPlayer.postState(4);
                    return;
                }
                // ── 2. Find and select audio track ──
                MediaExtractor mediaExtractor = mediaCodecPlayer.extractor;
                // If the loop below finds no audio track, or leaves through one of its breaks,
                // control falls through to the setFormat error after it.
                if (mediaExtractor != null) {
                    int trackCount = mediaExtractor.getTrackCount();
                    Logger.info("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", MessageFormatter.format(trackCount, "setupPipeline> Track count: "), new boolean[0], "setupPipeline> Track URI: ").append(mediaCodecPlayer.sourceUri).toString());
                    for (int i = 0; i < trackCount; ++i) {
                        MediaFormat mediaFormat = mediaCodecPlayer.extractor.getTrackFormat(i);
                        String mime = mediaFormat.getString("mime");
                        // Only the first track whose MIME type starts with "audio/" is used,
                        // because that iteration either runs the whole pipeline and returns or
                        // breaks out of the loop.
                        if (mime == null || !mime.startsWith("audio/")) continue;
                        mediaCodecPlayer.extractor.selectTrack(i);
                        mediaCodecPlayer.format = mediaFormat;
                        try {
                            // From here on, retryCount holds the sample rate and pendingCount
                            // holds the source channel count; getInteger throws
                            // NullPointerException if either key is absent, and that ends the
                            // search.
                            mediaCodecPlayer.retryCount = mediaFormat.getInteger("sample-rate");
                            mediaCodecPlayer.pendingCount = mediaCodecPlayer.format.getInteger("channel-count");
                        } catch (NullPointerException nullPointerException) {
                            nullPointerException.printStackTrace();
                            break;
                        }
                        // Duration defaults to 0 when the track has no durationUs key, and it is
                        // only passed on to the prepare callback.
                        long durationUs = mediaCodecPlayer.format.containsKey("durationUs") ? mediaCodecPlayer.format.getLong("durationUs") : 0L;
                        if (mediaCodecPlayer.retryCount <= 0 || mediaCodecPlayer.pendingCount <= 0) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> Invalid header");
                            break;
                        }
                        // ── 3. Determine output channel layout and sample rate ──
                        if (mediaCodecPlayer.retryCount < 8000 || mediaCodecPlayer.retryCount > 48000 && mediaCodecPlayer.retryCount != 96000) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> Unsupported sample rate " + mediaCodecPlayer.retryCount);
                            break;
                        }
                        // Mono sources get one output channel with channel mask 4
                        // (CHANNEL_OUT_MONO); anything wider gets two output channels with mask 12
                        // (CHANNEL_OUT_STEREO), and bufferCount keeps that output channel count
                        // for the later bypass and sizing steps.
                        if (mediaCodecPlayer.pendingCount <= 1) {
                            mediaCodecPlayer.bufferCount = 1;
                            mediaCodecPlayer.queuedCount = 4;
                        } else {
                            mediaCodecPlayer.bufferCount = 2;
                            mediaCodecPlayer.queuedCount = 12;
                            Logger.info("MediaCodecPlayer", "setupPipeline> original sample rate: " + mediaCodecPlayer.retryCount, true);
                            // For multichannel sources the output rate is clamped into
                            // 44100..48000: 22050 becomes 44100 and 96000 becomes 48000, while
                            // mono keeps its rate.
                            if (mediaCodecPlayer.retryCount < 44100) {
                                mediaCodecPlayer.retryCount = 44100;
                            } else if (mediaCodecPlayer.retryCount > 48000) {
                                mediaCodecPlayer.retryCount = 48000;
                            }
                        }
                        Logger.info("MediaCodecPlayer", MessageFormatter.concat("setupPipeline> mime:", mime, " sampleRate:").append(mediaCodecPlayer.retryCount).append(" channels:").append(mediaCodecPlayer.pendingCount).append(" mOutputFormat:").append(mediaCodecPlayer.queuedCount).append(" duration:").append(durationUs).toString(), true);
                        long durationMs = durationUs / 1000L;
                        int sampleRate = mediaCodecPlayer.retryCount;
                        int channels = mediaCodecPlayer.pendingCount;
                        if (mediaCodecPlayer.playbackListener != null) {
                            // The prepare event is delivered on the player's handler thread with
                            // the clamped rate, and only when a listener is attached.
                            mediaCodecPlayer.handler.post(new PrepareCallback(mediaCodecPlayer, mime, durationMs, sampleRate, channels));
                        }
                        // Encoding 2 is ENCODING_PCM_16BIT; a result of zero or less means the
                        // rate/mask pair is not supported, and that is reported as state 5.
                        int minBufferSize = AudioTrack.getMinBufferSize(mediaCodecPlayer.retryCount, mediaCodecPlayer.queuedCount, 2);
                        if (minBufferSize <= 0) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> initAudioTrack minBuffSize: " + minBufferSize);
                            Logger.error("MediaCodecPlayer", "setupPipeline> Exception at initAudioTrack");
                            mediaCodecPlayer.setupPipeline();
                            mediaCodecPlayer.postState(5);
                            return;
                        }
                        // ── 4. Create AudioTrack ──
                        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(1).setContentType(2).build();
                        AudioFormat audioFormat = new AudioFormat.Builder().setSampleRate(mediaCodecPlayer.retryCount).setEncoding(2).setChannelMask(mediaCodecPlayer.queuedCount).build();
                        try {
                            mediaCodecPlayer.audioTrack = new AudioTrack(audioAttributes, audioFormat, minBufferSize * 2, 1, 0);
                        } catch (Exception exception) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> initAudioTrack IllegalArgumentException");
                            exception.printStackTrace();
                            Logger.error("MediaCodecPlayer", "setupPipeline> Exception at initAudioTrack");
                            mediaCodecPlayer.setupPipeline();
                            mediaCodecPlayer.postState(5);
                            return;
                        }
                        // ── 5. Create and configure MediaCodec (decoder) ──
                        if (mediaCodecPlayer.format == null) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> Failed to create decoder");
                            mediaCodecPlayer.setupPipeline();
                            mediaCodecPlayer.postState(2);
                            return;
                        }
                        try {
                            // The decoder is chosen from the selected track's MIME type and
                            // configured with no surface and no crypto, as a plain audio decoder.
                            mediaCodecPlayer.codec = MediaCodec.createDecoderByType(mediaCodecPlayer.format.getString("mime"));
                            mediaCodecPlayer.codec.configure(mediaCodecPlayer.format, null, null, 0);
                        } catch (Exception exception) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> initDecoder failed: " + exception);
                            exception.printStackTrace();
                            Logger.error("MediaCodecPlayer", "setupPipeline> Failed to create decoder");
                            mediaCodecPlayer.setupPipeline();
                            mediaCodecPlayer.postState(2);
                            return;
                        }
                        // The AudioTrack starts before the decoder does, so it is already playing
                        // and will take data from the first decoded buffer on.
                        mediaCodecPlayer.audioTrack.play();
                        if (mediaCodecPlayer.codec == null) {
                            Logger.error("MediaCodecPlayer", "setupPipeline> Failed to start decoder");
                            mediaCodecPlayer.setupPipeline();
                            mediaCodecPlayer.postState(2);
                            return;
                        }
                        mediaCodecPlayer.codec.start();
                        mediaCodecPlayer.inputBuffers = mediaCodecPlayer.codec.getInputBuffers();
                        mediaCodecPlayer.outputBuffers = mediaCodecPlayer.codec.getOutputBuffers();
                        // lastWriteTime is treated as milliseconds and turned into microseconds;
                        // mode 2 is SEEK_TO_CLOSEST_SYNC, and a value of 0 means playback starts
                        // from the beginning without a seek.
                        if (mediaCodecPlayer.lastWriteTime != 0L) {
                            mediaCodecPlayer.extractor.seekTo(mediaCodecPlayer.lastWriteTime * 1000L, 2);
                        }
                        mediaCodecPlayer.bufferInfo = new MediaCodec.BufferInfo();
                        // ── 6. Decode, process and render loop ──
                        boolean finished = false;
                        // Both loops test playRequested; in practice the inner loop handles one
                        // input and one output step per pass, and exits go through labelled breaks
                        // to the teardown below.
                        pipelineLoop:
                        while (mediaCodecPlayer.playRequested) {
                            while (mediaCodecPlayer.playRequested) {
                                synchronized (mediaCodecPlayer) {
                                    // A cleared resumeRequested is the pause signal: the
                                    // AudioTrack is paused, and the thread sleeps on the player's
                                    // monitor until resume or stop.
                                    if (!mediaCodecPlayer.resumeRequested) {
                                        Logger.info("MediaCodecPlayer", "waitPlay> Pause!", true);
                                        mediaCodecPlayer.setState(2);
                                        mediaCodecPlayer.audioTrack.pause();
                                        // Waits until resume sets resumeRequested and notifies, or
                                        // until stop clears playRequested and interrupts.
                                        while (!mediaCodecPlayer.resumeRequested && mediaCodecPlayer.playRequested) {
                                            try {
                                                mediaCodecPlayer.wait();
                                            } catch (InterruptedException interruptedException) {
                                                break;
                                            }
                                        }
                                        // Reached either by resume or by stop; a cleared
                                        // playRequested means stop, so the loop goes straight to
                                        // teardown without restarting the AudioTrack.
                                        if (!mediaCodecPlayer.playRequested) {
                                            break pipelineLoop;
                                        }
                                        mediaCodecPlayer.audioTrack.play();
                                        Logger.info("MediaCodecPlayer", "waitPlay> Play resume...", true);
                                        mediaCodecPlayer.setState(1);
                                    }
                                }
                                synchronized (mediaCodecPlayer) {
                                    // While stopRequested is set, the loop blocks on the separate
                                    // lock object until another thread notifies it, so no decoding
                                    // happens in the meantime.
                                    if (mediaCodecPlayer.stopRequested.get()) {
                                        try {
                                            synchronized (mediaCodecPlayer.lock) {
                                                mediaCodecPlayer.lock.wait();
                                            }
                                        } catch (InterruptedException interruptedException) {
                                            interruptedException.printStackTrace();
                                        }
                                    }
                                }
                                // A set releaseRequested makes the decoder flush, which drops the
                                // input and output buffers it still holds; the flag is cleared so
                                // the flush happens once per request.
                                if (mediaCodecPlayer.releaseRequested.get()) {
                                    mediaCodecPlayer.codec.flush();
                                    mediaCodecPlayer.releaseRequested.set(false);
                                }
                                try {
                                    // Both dequeue calls wait at most 1000 microseconds, so the
                                    // loop keeps turning and re-checks the pause and stop flags
                                    // often.
                                    int inputBufIndex = mediaCodecPlayer.codec.dequeueInputBuffer(1000L);
                                    if (inputBufIndex >= 0) {
                                        ByteBuffer inputBuffer = mediaCodecPlayer.inputBuffers[inputBufIndex];
                                        // After the end-of-stream sample has been queued, no more
                                        // input is read; the loop keeps running only to drain
                                        // decoded output.
                                        if (!finished) {
                                            int sampleSize = mediaCodecPlayer.extractor.readSampleData(inputBuffer, 0);
                                            // A negative read means the extractor is exhausted, so
                                            // an empty buffer is queued with flag 4
                                            // (BUFFER_FLAG_END_OF_STREAM) instead.
                                            if (sampleSize < 0) {
                                                Logger.info("MediaCodecPlayer", "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                                                sampleSize = 0;
                                                finished = true;
                                            } else {
                                                long sampleTime;
                                                // lastSeekUs keeps the time of the sample just
                                                // queued, and after advance() lastPtsUs keeps the
                                                // time of the next one; their difference is one
                                                // sample's duration for the depth estimate below.
                                                // Both stop updating once outputEos is set.
                                                mediaCodecPlayer.seekTimeUs = sampleTime = mediaCodecPlayer.extractor.getSampleTime();
                                                if (!mediaCodecPlayer.outputEos) {
                                                    mediaCodecPlayer.lastSeekUs = sampleTime;
                                                }
                                            }
                                            mediaCodecPlayer.codec.queueInputBuffer(inputBufIndex, 0, sampleSize, mediaCodecPlayer.seekTimeUs, finished ? 4 : 0);
                                            if (!finished) {
                                                mediaCodecPlayer.extractor.advance();
                                            }
                                            if (!mediaCodecPlayer.outputEos) {
                                                mediaCodecPlayer.lastPtsUs = mediaCodecPlayer.extractor.getSampleTime();
                                            }
                                        }
                                    } else {
                                        Logger.info("MediaCodecPlayer", "setupPipeline> inputBufIndex: " + inputBufIndex);
                                    }
                                } catch (Exception exception) {
                                    // Any exception while feeding input is reported as state 6,
                                    // and both play flags are cleared before teardown so the
                                    // resume task cannot restart this loop.
                                    Logger.error("MediaCodecPlayer", "setupPipeline> LibXFi engine error");
                                    exception.printStackTrace();
                                    mediaCodecPlayer.postState(6);
                                    mediaCodecPlayer.playRequested = false;
                                    mediaCodecPlayer.resumeRequested = false;
                                    break pipelineLoop;
                                }
                                int outputBufIndex = mediaCodecPlayer.codec.dequeueOutputBuffer(mediaCodecPlayer.bufferInfo, 1000L);
                                // -3 is INFO_OUTPUT_BUFFERS_CHANGED (the buffer array must be
                                // fetched again), -2 is INFO_OUTPUT_FORMAT_CHANGED, and -1 is
                                // INFO_TRY_AGAIN_LATER; only indexes of 0 or more hold data.
                                if (outputBufIndex == -3) {
                                    Logger.info("MediaCodecPlayer", "INFO_OUTPUT_BUFFERS_CHANGED");
                                    mediaCodecPlayer.outputBuffers = mediaCodecPlayer.codec.getOutputBuffers();
                                } else if (outputBufIndex == -2) {
                                    Logger.info("MediaCodecPlayer", "New format " + mediaCodecPlayer.codec.getOutputFormat());
                                    // The rate comes from the track format, so it is the rate
                                    // before clamping: a 22050 Hz stereo track gets an AudioTrack
                                    // built at 44100 but a playback rate of 22050.
                                    mediaCodecPlayer.audioTrack.setPlaybackRate(mediaCodecPlayer.format.getInteger("sample-rate"));
                                } else if (outputBufIndex == -1) {
                                    Logger.info("MediaCodecPlayer", "dequeueOutputBuffer timed out!");
                                } else {
                                    ByteBuffer byteBuffer = mediaCodecPlayer.outputBuffers[outputBufIndex];
                                    int size = mediaCodecPlayer.bufferInfo.size;
                                    // The decoded bytes are copied out so the codec buffer can be
                                    // handed back at the end of this step, while the copy is
                                    // processed and written.
                                    byte[] pcm = new byte[size];
                                    byteBuffer.get(pcm);
                                    byteBuffer.clear();
                                    // Estimate the bit depth from decoded size and sample duration when the track gives none
                                    if (mediaCodecPlayer.trackIndex == -1 && !mediaCodecPlayer.outputEos && mediaCodecPlayer.lastSeekUs != -1L && mediaCodecPlayer.lastPtsUs != -1L && mediaCodecPlayer.lastSeekUs != 0L && mediaCodecPlayer.lastPtsUs != 0L) {
                                        // Worked example: 4096 bytes, 44100 Hz, 2 channels and a
                                        // 23 ms sample give 4096000 / 2028600 = 2 in integer
                                        // division, times 8 = 16; the integer division happens
                                        // before the multiply by 8.
                                        long sampleDurationMs = (mediaCodecPlayer.lastPtsUs - mediaCodecPlayer.lastSeekUs) / 1000L;
                                        int calculatedBitDepth = (int)(mediaCodecPlayer.bufferInfo.size * 1000 / (mediaCodecPlayer.retryCount * mediaCodecPlayer.pendingCount * sampleDurationMs) * 8L);
                                        // Any estimate other than 16 is replaced by 16. Setting
                                        // outputEos marks the depth as computed, so the estimate
                                        // runs only once and the sample times stop moving.
                                        mediaCodecPlayer.sampleCount = calculatedBitDepth != 16 ? 16 : calculatedBitDepth;
                                        mediaCodecPlayer.outputEos = true;
                                        Logger.info("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", "calculateTrackBitDepth > BufferInfo size: " + mediaCodecPlayer.bufferInfo.size * 1000, new boolean[0], "calculateTrackBitDepth > Track SampleRate: ").append(mediaCodecPlayer.retryCount).toString(), new boolean[0], "calculateTrackBitDepth > Track ChannelCount: ").append(mediaCodecPlayer.pendingCount).toString(), new boolean[0], "calculateTrackBitDepth > Sample DurationMs: ").append(sampleDurationMs).toString(), new boolean[0], "calculateTrackBitDepth > Track BitDepth: ").append(mediaCodecPlayer.sampleCount).toString());
                                    }
                                    boolean bitDepthCalculated = mediaCodecPlayer.outputEos;
                                    // The processing library is started once, when a bit depth is
                                    // known; inputEos then marks it as started. On failure the
                                    // flag stays false, so the start is tried again on the next
                                    // output buffer.
                                    if ((bitDepthCalculated || mediaCodecPlayer.trackIndex != -1) && !mediaCodecPlayer.inputEos) {
                                        int bitDepth = bitDepthCalculated ? mediaCodecPlayer.sampleCount : mediaCodecPlayer.trackIndex;
                                        // The format id combines bit depth and autoStart, with
                                        // autoStart choosing the first of each pair; for example
                                        // 16 bits with autoStart gives 1, which maps to
                                        // SAMPLE_FORMAT_S16I, and without it gives 7 (S16P).
                                        // Unlisted depths give 0 and SAMPLE_FORMAT_NULL.
                                        int sampleFormatId = bitDepth == 16 && mediaCodecPlayer.autoStart ? 1 : (bitDepth == 16 && !mediaCodecPlayer.autoStart ? 7 : (bitDepth == 24 && mediaCodecPlayer.autoStart ? 2 : (bitDepth == 24 && !mediaCodecPlayer.autoStart ? 8 : (bitDepth == 32 && mediaCodecPlayer.autoStart ? 3 : (bitDepth == 32 && !mediaCodecPlayer.autoStart ? 9 : (bitDepth == 64 && mediaCodecPlayer.autoStart ? 5 : (bitDepth == 64 && !mediaCodecPlayer.autoStart ? 11 : 0)))))));
                                        com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat sampleFormat = sampleFormatId == 1 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S16I : (sampleFormatId == 7 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S16P : (sampleFormatId == 2 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S24I : (sampleFormatId == 8 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S24P : (sampleFormatId == 3 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S32I : (sampleFormatId == 9 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_S32P : (sampleFormatId == 4 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F32I : (sampleFormatId == 10 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F32P : (sampleFormatId == 5 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F64I : (sampleFormatId == 11 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_F64P : com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFISampleFormat.SAMPLE_FORMAT_NULL)))))))));
                                        int trackChannels = mediaCodecPlayer.pendingCount;
                                        // Only 2, 6 and 8 channels have a channel format; any
                                        // other count, including mono, gets CHANNEL_FORMAT_NULL.
                                        com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat channelFormat = trackChannels == 2 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_STEREO : (trackChannels == 6 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_5_1 : (trackChannels == 8 ? com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_7_1 : com.fennolor.sxfireadyhostsdk.SXFIProcess.SXFIChannelFormat.CHANNEL_FORMAT_NULL));
                                        int trackSampleRate = mediaCodecPlayer.retryCount;
                                        Logger.info("MediaCodecPlayer", "SXFIProcess initialize", true);
                                        Logger.info("MediaCodecPlayer", "SXFIProcess Track sample rate: " + trackSampleRate, true);
                                        Logger.info("MediaCodecPlayer", StringUtils.buildMessage("MediaCodecPlayer", "SXFIProcess Track channel count: " + trackChannels, new boolean[]{true}, "SXFiProcess Output channel count: ").append(mediaCodecPlayer.bufferCount).toString(), true);
                                        Logger.info("MediaCodecPlayer", "SXFiProcess sxfiChannelFormat: " + channelFormat, true);
                                        Logger.info("MediaCodecPlayer", "SXFiProcess sxfiSampleFormat: " + sampleFormat, true);
                                        int logBitDepth = mediaCodecPlayer.outputEos ? mediaCodecPlayer.sampleCount : mediaCodecPlayer.trackIndex;
                                        Logger.info("MediaCodecPlayer", MessageFormatter.format(logBitDepth, "SXFIProcess Calculated Track Bit Depth: "), true);
                                        // The same rate and sample format are given for both input
                                        // and output.
                                        int startStatus = SXFIProcess.start(trackChannels, channelFormat, trackSampleRate, sampleFormat, trackSampleRate, sampleFormat);
                                        if (startStatus != 0) {
                                            // Status 24 is reported as an unsupported channel
                                            // count with state 10; any other non-zero status posts
                                            // state 3. Decoding still goes on in both cases.
                                            if (startStatus != 24) {
                                                Logger.error("MediaCodecPlayer", "setupPipeline> Failed to create xfiTrack, status: " + startStatus);
                                                mediaCodecPlayer.postState(3);
                                            } else {
                                                Logger.error("MediaCodecPlayer", "setupPipeline> num of channel not supported!");
                                                mediaCodecPlayer.postState(10);
                                            }
                                            Logger.error("MediaCodecPlayer", "setupPipeline> initSXFIProcess failed!");
                                        } else {
                                            mediaCodecPlayer.inputEos = true;
                                        }
                                    }
                                    // Bytes are split per channel, then divided by bytes per
                                    // sample (3 for 24-bit, 4 for 32-bit, 2 otherwise): 4096 bytes
                                    // of 16-bit stereo give 2048 per channel and 1024 samples.
                                    int bytesPerChannel = size / mediaCodecPlayer.pendingCount;
                                    boolean depthCalculated = mediaCodecPlayer.outputEos;
                                    int inputNumSamples;
                                    // A depth of 0 that has not been estimated cannot size the
                                    // samples, so the buffer gets 0 samples; nothing is written,
                                    // but the codec buffer is still released.
                                    if (!depthCalculated && mediaCodecPlayer.trackIndex == 0) {
                                        Logger.error("MediaCodecPlayer", "SXFIProcess: bit depth not available.");
                                        inputNumSamples = 0;
                                    } else {
                                        int inputBitDepth = depthCalculated ? mediaCodecPlayer.sampleCount : mediaCodecPlayer.trackIndex;
                                        inputNumSamples = bytesPerChannel / (inputBitDepth != 24 ? inputBitDepth != 32 ? 2 : 4 : 3);
                                    }
                                    if (inputNumSamples > 0) {
                                        byte[][] inBuffers = new byte[][]{pcm};
                                        int[] outFrames = new int[1];
                                        // The output room is twice the input samples, with a floor
                                        // of 1024: 1024 samples give 2048, times 2 channels is
                                        // 4096, times 2 bytes is 8192 bytes.
                                        int maxOutputSamples = Math.max(inputNumSamples * 2, 1024);
                                        int maxOutputTotal = mediaCodecPlayer.pendingCount * maxOutputSamples;
                                        int outBufferBitDepth = mediaCodecPlayer.outputEos ? mediaCodecPlayer.sampleCount : mediaCodecPlayer.trackIndex;
                                        int outBufferBytes = (outBufferBitDepth == 24 ? 3 : (outBufferBitDepth == 32 ? 4 : 2)) * maxOutputTotal;
                                        byte[][] outBuffers = new byte[1][outBufferBytes];
                                        int outputChannels = mediaCodecPlayer.bufferCount;
                                        byte[] renderData;
                                        int processStatus;
                                        // Two output channels send the data through processBuffer,
                                        // which reports the frames it produced; one output channel
                                        // bypasses processing and writes the decoded bytes as they
                                        // are.
                                        if (outputChannels > 1) {
                                            SXFIProcess.OutputInfo outputInfo = new SXFIProcess.OutputInfo();
                                            processStatus = SXFIProcess.processBuffer(inBuffers, inputNumSamples, outBuffers, maxOutputSamples, 0, outputInfo);
                                            outFrames[0] = outputInfo.numFramesOutput;
                                            renderData = outBuffers[0];
                                        } else {
                                            outFrames[0] = inputNumSamples;
                                            renderData = inBuffers[0];
                                            // In bypass, a source with more channels than the
                                            // single output channel gets zero frames, so nothing
                                            // is written for that buffer.
                                            if (mediaCodecPlayer.pendingCount > outputChannels) {
                                                Logger.error("MediaCodecPlayer", "SXFi bypass mode currently only supports mono/stereo.");
                                                outFrames[0] = 0;
                                            }
                                            processStatus = 0;
                                        }
                                        // The bytes written are output frames times output
                                        // channels times bytes per sample; 1024 stereo 16-bit
                                        // frames give 4096 bytes.
                                        int outputSamples = outFrames[0] * mediaCodecPlayer.bufferCount;
                                        int outputBitDepth = mediaCodecPlayer.outputEos ? mediaCodecPlayer.sampleCount : mediaCodecPlayer.trackIndex;
                                        int outBytes = (outputBitDepth == 24 ? 3 : (outputBitDepth == 32 ? 4 : 2)) * outputSamples;
                                        Logger.debug("MediaCodecPlayer", MessageFormatter.format(processStatus, "SXFIProcess.processBuffer status           : "));
                                        Logger.debug("MediaCodecPlayer", "SXFIProcess.processBuffer mInputNumSamples : " + inputNumSamples);
                                        Logger.debug("MediaCodecPlayer", "SXFIProcess.processBuffer inBytes       : " + inBuffers[0].length);
                                        Logger.debug("MediaCodecPlayer", "SXFIProcess.processBuffer mMaxOutputSamples: " + maxOutputSamples);
                                        Logger.debug("MediaCodecPlayer", "SXFIProcess.processBuffer mOutNumFrames    : " + outFrames[0]);
                                        Logger.debug("MediaCodecPlayer", "SXFIProcess.processBuffer outBytes         : " + outBytes);
                                        if (processStatus != 0) {
                                            Logger.error("MediaCodecPlayer", "SXFIProcess.processBuffer FAILED, status           : " + processStatus);
                                        }
                                        // The status from processBuffer is only logged; frames it
                                        // reports are still written even when the status is
                                        // non-zero.
                                        if (outBytes > 0) {
                                            Logger.debug("MediaCodecPlayer", MessageFormatter.format(mediaCodecPlayer.audioTrack.write(renderData, 0, outBytes), "SXFIProcess.processBuffer rendered bytes: "));
                                        }
                                    }
                                    // The output buffer goes back to the codec with render=false,
                                    // because its audio reaches the device through the AudioTrack
                                    // rather than a surface.
                                    mediaCodecPlayer.codec.releaseOutputBuffer(outputBufIndex, false);
                                }
                                // Flag 4 is BUFFER_FLAG_END_OF_STREAM; after a timeout or an INFO
                                // code, bufferInfo still holds the flags of the last buffer it was
                                // filled with.
                                if ((mediaCodecPlayer.bufferInfo.flags & 4) == 0) continue;
                                Logger.info("MediaCodecPlayer", "OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                                if (mediaCodecPlayer.playbackListener != null) {
                                    // The int overload is chosen here, so taskId 4 lands in the
                                    // completion branch on the handler thread and not in the UI
                                    // refresh.
                                    mediaCodecPlayer.handler.post(new PlayerTask(mediaCodecPlayer, 4));
                                }
                                break pipelineLoop;
                            }
                        }
                        // ── Cleanup: tear down pipeline after loop exits ──
                        Logger.info("MediaCodecPlayer", "setupPipeline> tearing down...", true);
                        // Both flags are cleared so a later resume finds state 3 and refuses to
                        // run, and the pipeline objects are then handed to setupPipeline() like on
                        // every other exit.
                        mediaCodecPlayer.playRequested = false;
                        mediaCodecPlayer.resumeRequested = false;
                        mediaCodecPlayer.setState(3);
                        mediaCodecPlayer.setupPipeline();
                        Logger.info("MediaCodecPlayer", "setupPipeline> thread died", true);
                        return;
                    }
                }
                // Reached when no track gave a usable format: no audio track, a missing rate or
                // channel key, a zero value, or an unsupported rate.
                Logger.error("MediaCodecPlayer", "setupPipeline> Exception at setFormat");
                mediaCodecPlayer.setupPipeline();
                mediaCodecPlayer.postState(5);
                return;
            }
            case 1: {
                PlaybackManager playbackManager = (PlaybackManager) this.player.playbackListener.delegate;
                // Without a bound service there is nothing to update, so the refresh is skipped.
                if (playbackManager.service == null) return;
                playbackManager.service.updatePlayPauseIcon();
                playbackManager.service.updatePlaybackState();
                return;
            }
            default: {
                PlaybackManager playbackManager = (PlaybackManager) this.player.playbackListener.delegate;
                // The stored position is reset to 0 on completion, so the next start, whether the
                // same track or the next one, begins at the start.
                playbackManager.playbackPosition = 0L;
                PlayQueue playQueue = playbackManager.playlist;
                int repeatMode = playQueue.repeatMode;
                // Repeat modes 1, 2 and 3 are logged as DISABLE, LOOP_TRACK and LOOP_LIST; any
                // other value is logged as "null".
                Logger.info("PlaybackManager", "onCompletion> loopState: " + (repeatMode == 1 ? "DISABLE" : (repeatMode == 2 ? "LOOP_TRACK" : (repeatMode == 3 ? "LOOP_LIST" : "null"))), true);
                // An action of 1 restarts the current track and 2 moves to the next one; 0 falls
                // back to the queue, which advances if getNextPosition() is positive and otherwise
                // stops playback together with the service.
                int action = ActionResolver.resolve(repeatMode);
                if (action != 0) {
                    if (action == 1) {
                        playbackManager.stopPlayback();
                        playbackManager.startPlayback();
                    } else if (action == 2) {
                        playbackManager.stopPlayback();
                        playbackManager.skipToNextTrack();
                        playbackManager.startPlayback();
                    }
                } else if (playQueue.getNextPosition() > 0) {
                    playbackManager.stopPlayback();
                    playbackManager.skipToNextTrack();
                    playbackManager.startPlayback();
                } else {
                    playbackManager.stopPlaybackAndService(true);
                }
                // Only listeners that are ScreenCallback instances get event 3; other listener
                // types are skipped.
                for (Object listener : playbackManager.playStateListeners) {
                    if (!(listener instanceof ScreenCallback)) continue;
                    ((ScreenCallback) listener).handleEvent(3);
                }
                return;
            }
        }
    }
}
