/*
 * Plays PCM audio through the LibXFi native engine with SXFI and GEQ effects applied, as one
 * shared track. activateAppConfig stores the application context and loads the effect
 * configuration. initialize checks the track format, opens the native device and context, creates
 * one source plus the buffer slots configured in getInstance, and pushes the stored effect
 * settings to the native side. write then converts each block (24-in-32 packing, mono to stereo),
 * gathers it into the current slot, queues whole chunks and starts playback once the slots are
 * full. All state lives in the SacDevManager and EffectsManager singletons, whose state field (0,
 * 1, 2) decides what play, pause, stop and cleanup may do.
 */
package com.fennolor.sxficlientsdk;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Keep;

import common.ConcurrentSetFactory;

import java.util.HashMap;
import java.util.Objects;

import engine.BufferCallback;
import engine.ConfigCallback;
import engine.ConfigLoader;
import engine.EffectsManager;
import engine.SacDevManager;
import engine.VolumeObserver;

@Keep
public class SXFITrack {
    public static final String TAG = "SXFITrack";

    /**
     * Values returned by getState through SacDevManager.getPlayState. write compares against
     * INITIALIZED and PLAYING to decide whether to start the source, and flush refuses to run
     * while PLAYING.
     */
    public static final int PLAYSTATE_UNKNOWN = 0x0000;
    public static final int PLAYSTATE_INITIALIZED = 0x0001;
    public static final int PLAYSTATE_PLAYING = 0x0002;
    public static final int PLAYSTATE_PAUSED = 0x0003;
    public static final int PLAYSTATE_STOPPED = 0x0004;

    /**
     * Enumeration for track bit depth.
     */
    public static final int XFITRACK_BITDEPTH_8 = 8;
    public static final int XFITRACK_BITDEPTH_16 = 16;
    public static final int XFITRACK_BITDEPTH_24_PACKED = 24;
    /**
     * Bit depths accepted by initialize and setTrackBitDepth. The unpacked 24-bit value is 32
     * because each sample sits in a 4-byte container, which write repacks into 3 bytes before
     * queueing.
     */
    public static final int XFITRACK_BITDEPTH_24_UNPACKED = 32;

    /**
     * <p>
     * Valid values for number of channels:
     * <ul>
     * <li>XFITRACK_NUM_CHANNELS_1</li>
     * <li>XFITRACK_NUM_CHANNELS_2</li>
     * <li>XFITRACK_NUM_CHANNELS_5D1</li>
     * <li>XFITRACK_NUM_CHANNELS_7D1</li>
     * </ul>
     * </p>
     */

    public static final int XFITRACK_NUM_CHANNELS_1 = 1;
    public static final int XFITRACK_NUM_CHANNELS_2 = 2;
    /**
     * 5.1 and 7.1 are given as total channel counts, 6 and 8. initialize maps them to their own
     * layout ids, and setTrackBitDepth allows only 8- or 16-bit depth for them.
     */
    public static final int XFITRACK_NUM_CHANNELS_5D1 = 6;
    public static final int XFITRACK_NUM_CHANNELS_7D1 = 8;

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value sees a fully built instance with the slot setup already done.
     */
    public static volatile SXFITrack sSXFITrack = null;

    /**
     * Return a singleton instance of {@link SXFITrack}
     *
     * @return SXFITrack instance
     */
    public static SXFITrack getInstance() {
        // The unsynchronised check keeps later calls off the lock. The second check inside the
        // lock stops two racing threads from both creating an instance.
        if (null == sSXFITrack) {
            synchronized (SXFITrack.class) {
                if (null == sSXFITrack) {
                    SXFITrack instance = new SXFITrack();
                    SacDevManager manager = SacDevManager.getInstance();
                    // Sets up four buffer slots before the instance is published. initialize
                    // creates that many native buffers, and write cycles bufferQueueIndex through
                    // them, with bufferQueueStatus marking 1 for queued and 0 for free.
                    manager.bufferQueueNum = 4;
                    manager.bufferQueueStatus = new int[4];
                    sSXFITrack = instance;
                }
            }
        }
        return sSXFITrack;
    }

    /**
     * Throws once the singleton exists. A direct call made before getInstance still succeeds, but
     * yields an instance other than the shared one and skips the four-slot setup.
     */
    public SXFITrack() {
        if (sSXFITrack != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }
    /**
     * Activates the APP's effect configuration.
     *
     * @param context context used to reach the application context
     */
    public void activateAppConfig(Context context) {
        SacDevManager manager = SacDevManager.getInstance();
        // Fails fast with a NullPointerException if the manager singleton is missing, before any
        // context is stored.
        Objects.requireNonNull(manager);
        // Storing the application context rather than the caller's means the manager holds the
        // long-lived context. initialize treats a null context here as "not activated" (code 22).
        manager.context = context.getApplicationContext();

        // Initiate EffectsManager instance of EffectManager class
        EffectsManager.getInstance().init(context.getApplicationContext());

        // The configuration is loaded with the caller's context, while EffectsManager gets the
        // application context. The callback is created with no listener.
        ConfigLoader.getInstance().load(context, ConcurrentSetFactory.appCode, ConcurrentSetFactory.appConfig, new ConfigCallback(null));
    }

    /**
     * Disable or enable SXFI Effect.
     * This method can be invoked before initialize().
     *
     * @param enabled SXFI Effect state
     * @return result of enabling or disabling the SXFI Effect
     */
    public int enableSXFIEffect(boolean enabled) {
        Objects.requireNonNull(SacDevManager.getInstance());
        EffectsManager effectsManager = EffectsManager.getInstance();
        // All three SXFI flags get the same value so that isSXFIEffectEnabled, which needs all
        // three, reports it. Only setSXFIEnabled's result is returned; the other two results are
        // dropped.
        int result = effectsManager.setSXFIEnabled(enabled);
        effectsManager.setSXFIFilterEnabled(enabled);
        effectsManager.setSXFIOutputEnabled(enabled);
        return result;
    }

    /**
     * Enable or disable GEQ effect.
     *
     * @param enabled GEQ enabled state
     */
    public int enableGEQ(boolean enabled) {
        Objects.requireNonNull(SacDevManager.getInstance());
        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.setGEQEnabled(enabled);
    }

    /**
     * Returns the evaluated state of SXFI Effect.
     *
     * @return true:  enabled SXFI
     * false: disabled SXFI
     */
    public boolean isSXFIEffectEnabled() {
        Objects.requireNonNull(SacDevManager.getInstance());
        EffectsManager effectsManager = EffectsManager.getInstance();

        // Reports true only when the main, filter and output flags are all set; any one flag being
        // false gives false.
        return effectsManager.sxfiEnabled && effectsManager.sxfiFilterEnabled && effectsManager.sxfiOutputEnabled;
    }

    /**
     * Returns the evaluated state of GEQ effect.
     *
     * @return true:  enabled GEQ
     * false: disabled GEQ
     */
    public boolean isGEQEnabled() {
        Objects.requireNonNull(SacDevManager.getInstance());
        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.geqEnabled;
    }

    /**
     * Evaluate and return the number of GEQ bands supported.
     *
     * @return Number of GEQ bands
     */
    public int getGEQBandNum() {
        Objects.requireNonNull(SacDevManager.getInstance());
        Objects.requireNonNull(EffectsManager.getInstance());
        // Always 10. The two null checks are the only work done; nothing is asked of the effects
        // engine.
        return 10;
    }


    /**
     * Set the specific GEQ band's gain values.
     *
     * @param bandIndex band index to be set
     * @param gain      GEQ gain value in dB
     * @return result of setting the gain
     */
    public int setGEQGain(int bandIndex, float gain) {
        Objects.requireNonNull(SacDevManager.getInstance());
        return EffectsManager.getInstance().setGEQGain(bandIndex, gain);
    }

    /**
     * Get the specific GEQ band's gain values.
     *
     * @param bandIndex band index to be evaluated
     * @return specific GEQ band's gain values in dB
     */
    public float getGEQGain(int bandIndex) {
        Objects.requireNonNull(SacDevManager.getInstance());
        // bandIndex is used directly as an array index, so a value outside the geqGains array
        // throws ArrayIndexOutOfBoundsException.
        return EffectsManager.getInstance().geqGains[bandIndex];
    }

    /**
     * Get existing GEQ band's gain array.
     *
     * @return GEQ band's gain array in dB
     */
    public float[] getGEQAllGains() {
        Objects.requireNonNull(SacDevManager.getInstance());
        // Returns the stored array itself, not a copy. Changing its elements changes the gains
        // that initialize later re-applies band by band.
        return EffectsManager.getInstance().geqGains;
    }

    /**
     * Initializes the SXFITrack audio resources for playback. This method should only be called after
     * {@link #activateAppConfig(Context)}.
     *
     * @param trackSampleRate       track's sample rate in Hz
     * @param channelCount          track's number of channels
     * @param trackBitDepth         track's bit depth
     * @return 0 on success, 21 on native failure, 22 if not activated, 23 for an invalid sample rate,
     * 24 for an invalid or unsupported channel count
     */
    public int initialize(int trackSampleRate, int channelCount, int trackBitDepth) {
        SacDevManager manager = SacDevManager.getInstance();
        // The three track fields are stored before any check, so a call that fails still leaves
        // them set. setTrackBitDepth later checks bit depths against this channelCount.
        manager.trackSampleRate = trackSampleRate;
        manager.channelCount = channelCount;
        manager.trackBitDepth = trackBitDepth;
        Context context = manager.context;
        int result = 0;
        // Checks run in order: missing context gives 22, then a non-positive sample rate gives 23,
        // then a non-positive or unsupported channel count gives 24. Only a call passing all three
        // reaches the native setup.
        if (context == null) {
            Log.e("BaseSXFITrack", "initialize> Error. SXFITrack has not been initialized.");
            result = 22;
        } else if (trackSampleRate <= 0) {
            Log.e("BaseSXFITrack", "initialize> Error. Track sampling rate is invalid!");
            result = 23;
        } else {
            String message;
            if (channelCount <= 0) {
                message = "initialize> Error. No of channel is invalid!";
            } else {
                if (manager.isChannelCountSupported(channelCount)) {
                    // The system output rate, not the track rate, drives the native tuning values,
                    // the device context and EffectsManager.sampleRate.
                    manager.audioManager = (AudioManager) manager.context.getSystemService(Context.AUDIO_SERVICE);
                    manager.outputSampleRate = Integer.parseInt(
                            manager.audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));

                    EffectsManager effectsManager = EffectsManager.getInstance();
                    int outputSampleRate = manager.outputSampleRate;
                    Objects.requireNonNull(effectsManager);
                    float level;
                    // Exactly 44100 Hz output gets one pair of source parameters and level 0.19;
                    // any other output rate, such as 48000, gets the other pair and level 0.22.
                    if (outputSampleRate == 44100) {
                        LibXFi.sourcef(918280, 218.0F);
                        LibXFi.sourcef(918281, 6536.0F);
                        level = 0.19F;
                    } else {
                        LibXFi.sourcef(918280, 200.0F);
                        LibXFi.sourcef(918281, 6110.0F);
                        level = 0.22F;
                    }
                    LibXFi.sourcef(918278, level);
                    // Starts the effect volume from the current music-stream volume; the observer
                    // registered below keeps it updated afterwards.
                    EffectsManager.getInstance().setVolume(manager.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

                    EffectsManager layoutEffects = EffectsManager.getInstance();
                    layoutEffects.sampleRate = manager.outputSampleRate;
                    // 6 channels maps to "MV  05.1.2" and 8 to "MV  0007.1". Every other count
                    // that got this far (1 or 2) maps to "MV  0002.0".
                    layoutEffects.channelLayoutId = channelCount != 6
                            ? channelCount != 8 ? "MV  0002.0" : "MV  0007.1"
                            : "MV  05.1.2";

                    // Unregisters the previous observer first, so calling initialize again does
                    // not leave two observers on the same URI.
                    if (manager.volumeObserver != null) {
                        manager.context.getContentResolver().unregisterContentObserver(manager.volumeObserver);
                    }
                    manager.volumeObserver = new VolumeObserver(manager.audioManager, manager.handler);
                    ContentResolver contentResolver = manager.context.getContentResolver();
                    Uri uri = Settings.System.CONTENT_URI;
                    // notifyForDescendants is true, so changes anywhere under the system settings
                    // URI reach the observer.
                    contentResolver.registerContentObserver(uri, true, manager.volumeObserver);

                    // Open the device and make its context current
                    if (manager.state == 0) {
                        // Runs only from state 0, that is a first call or a call after cleanup.
                        // Success moves to state 1; any native failure returns 21 with the volume
                        // observer already registered and the track fields still set.
                        int deviceSampleRate = manager.outputSampleRate;
                        boolean deviceReady;
                        if (!LibXFi.openDevice(null) || deviceSampleRate < 0) {
                            Log.e("BaseSXFITrack", "setup > LibXFi.openDevice failed");
                            deviceReady = false;
                        } else if (!LibXFi.createContext(new int[]{4103}, new int[]{deviceSampleRate})) {
                            Log.e("BaseSXFITrack", "setup > LibXFi.createContext failed");
                            deviceReady = false;
                        } else if (LibXFi.makeContextCurrent()) {
                            manager.state = 1;
                            deviceReady = true;
                        } else {
                            Log.e("BaseSXFITrack", "setup > LibXFi.makeContextCurrent failed");
                            deviceReady = false;
                        }
                        if (!deviceReady) {
                            return 21;
                        }
                    }

                    // Create the source and its buffers
                    if (manager.state == 1) {
                        // Runs from state 1, which includes a call made after stop, since stop
                        // drops back to 1 and keeps the device open. It creates one source and
                        // bufferQueueNum buffers, then moves to state 2.
                        boolean buffersReady = true;
                        if (!LibXFi.genSources(1)) {
                            Log.e("BaseSXFITrack", "createXFiSourceBuffer > LibXFi.genSources failed.");
                            buffersReady = false;
                        } else if (LibXFi.genBuffers(manager.bufferQueueNum)) {
                            manager.state = 2;
                        } else {
                            Log.e("BaseSXFITrack", "createXFiSourceBuffer > LibXFi.genBuffers failed");
                            buffersReady = false;
                        }
                        if (!buffersReady) {
                            return 21;
                        }
                    }

                    // Builds a fresh pipeline on every call and drops the old one. chunkSize is
                    // reset to 0 so that write recomputes it for the new track format. The queue
                    // index returns to slot 0 and every slot is marked free.
                    SacDevManager.SacDevManagerListener pipeline =
                            manager.new SacDevManagerListener(manager.bufferQueueNum, 200);
                    manager.pipeline = pipeline;
                    pipeline.readyBuffers = new HashMap<>();
                    pipeline.chunkSize = 0;
                    pipeline.overflow = null;
                    manager.bufferQueueIndex = 0;
                    for (int i = 0; i < manager.bufferQueueNum; i++) {
                        manager.bufferQueueStatus[i] = 0;
                    }

                    // Re-apply the stored effect settings
                    EffectsManager effects = EffectsManager.getInstance();
                    // Pushes the stored settings to the new native source. Values set through
                    // enableSXFIEffect or setGEQGain before initialize take effect here.
                    effects.setSXFIEnabled(effects.sxfiEnabled);
                    effects.applyDefaults();
                    effects.setGEQEnabled(effects.geqEnabled);
                    for (int band = 0; band < effects.geqGains.length; band++) {
                        effects.setGEQGain(band, effects.geqGains[band]);
                    }
                    effects.setSXFIOutputEnabled(effects.sxfiOutputEnabled);
                    byte[] tuningData = effects.tuningData;
                    // With no stored tuning data, default tuning is applied. A stored profile
                    // whose sample rate differs from the current output rate is applied again from
                    // its parts. In every other case the stored tuning bytes are applied with
                    // their flags.
                    if (tuningData == null) {
                        effects.applyDefaultTuning();
                    } else {
                        EffectsManager.Profile profile = effects.profile;
                        if (profile != null && effects.sampleRate != profile.sampleRate) {
                            effects.applyProfile(profile.name, profile.data, profile.type, profile.flags);
                        } else {
                            effects.applyTuning(tuningData, effects.tuningFlags);
                        }
                    }
                    // A native result of 6 is treated as failure and logged; any other result
                    // writes the flag back unchanged. The enhancer block below follows the same
                    // rule.
                    int limiter = effects.limiterEnabled ? 1 : 0;
                    if (LibXFi.sourcei(917516, limiter, 0) != 6) {
                        effects.limiterEnabled = limiter != 0;
                    } else {
                        Log.e("EffectsManager", "Error (122).");
                    }
                    int enhancer = effects.enhancerEnabled ? 1 : 0;
                    if (LibXFi.sourcei(919040, enhancer, 0) != 6) {
                        effects.enhancerEnabled = enhancer != 0;
                    } else {
                        Log.e("EffectsManager", "Error (123).");
                    }
                    LibXFi.sourcei(917761, 0, 0);
                    float outputGain = effects.outputGain;
                    int gainResult = LibXFi.sourcef(917762, outputGain);
                    // A false getError is logged as error 127. Otherwise the gain is written back
                    // unless the native result was 6.
                    if (!LibXFi.getError()) {
                        Log.e("EffectsManager", "Error (127).");
                    } else if (gainResult != 6) {
                        effects.outputGain = outputGain;
                    }
                    effects.setSXFIFilterEnabled(effects.sxfiFilterEnabled);
                    // result is still 0 here, so every path reaching this point reports success
                    // even if an effect call above logged an error.
                    return result;
                }
                // Reached only when channelCount is positive but isChannelCountSupported rejects
                // it.
                message = "initialize> Error. No of channel is not supported!";
            }
            Log.e("BaseSXFITrack", message);
            result = 24;
        }
        return result;
    }


    /**
     * Send a command to the SXFITrack to start playback.
     */
    public void play() {
        SacDevManager manager = SacDevManager.getInstance();
        // A no-op unless the source exists (state 2), so calling it before initialize or after
        // stop does nothing.
        if (manager.state == 2)
            LibXFi.sourcePlay();
    }

    /**
     * Stops playing the audio data and cleanup.
     */
    public void stop() {
        SacDevManager manager = SacDevManager.getInstance();

        // Acts only when the state is not 1 and an observer is registered. The observer is cleared
        // below, so a second stop in a row does nothing.
        if (manager.state != 1 && manager.volumeObserver != null) {
            LibXFi.sourceStop();
            // 4105: AL_BUFFER
            LibXFi.sourcei(4105, 0, 0);
            LibXFi.deleteSources();
            LibXFi.deleteBuffers();

            // Drops the pipeline's gathered data and ready buffers after the native source and
            // buffers are deleted.
            SacDevManager.SacDevManagerListener.cleanup(manager.pipeline);

            Context context = manager.context;
            context.getContentResolver().unregisterContentObserver(manager.volumeObserver);
            manager.volumeObserver = null;

            // Returns to state 1, which keeps the device and context open, so the next initialize
            // only recreates the source and buffers. started is not cleared, so setTrackBitDepth
            // stays blocked until cleanup.
            manager.state = 1;
            manager.outputSampleRate = 0;
            manager.trackSampleRate = 0;
            manager.channelCount = 0;
            manager.trackBitDepth = 0;
            // Clearing bufferFormat makes write detect the 24-in-32 byte layout again on the next
            // track.
            manager.bufferFormat = 0;
        }
    }

    /**
     * Pauses playback of the audio data.
     */
    public void pause() {
        SacDevManager manager = SacDevManager.getInstance();
        if (manager.state == 2) {
            LibXFi.sourcePause();
        }
    }

    /**
     * Flushes the audio data currently queued for playback.
     *
     * @see #write(byte[])
     */
    public void flush() {
        SacDevManager manager = SacDevManager.getInstance();
        // Allowed only while not playing; the caller must pause first.
        if (manager.getPlayState() != PLAYSTATE_PLAYING) {
            // flushing makes a write on another thread return early. stopRequested is not cleared
            // here, so the next write after the flush returns true without queueing and clears it.
            manager.flushing = true;
            manager.stopRequested = true;

            LibXFi.sourceStop();

            // 4117: AL_BUFFERS_QUEUED
            int queuedBufCount[] = {-1};
            LibXFi.getSourcei(4117, queuedBufCount);
            if (queuedBufCount[0] > 0) {
                int numUnqueueBuf = queuedBufCount[0];
                int unqueueBufIds[] = new int[numUnqueueBuf];
                // On failure flushing is cleared, but stopRequested stays set and the slot
                // statuses are left as they were.
                if (LibXFi.sourceUnqueueBuffers(numUnqueueBuf, unqueueBufIds) == false) {
                    Log.e("BaseSXFITrack", "flush > LibXFi.sourceUnqueueBuffers failed");
                    manager.flushing = false;
                    return;
                }

                for (int i = 0; i < numUnqueueBuf; i++) {
                    int bufId = unqueueBufIds[i];
                    // The unqueued buffer ids are used directly as slot indices, which requires
                    // LibXFi ids in the range 0 to bufferQueueNum - 1.
                    manager.bufferQueueStatus[bufId] = 0;
                }
            }

            // Point the queue index at the first free slot after the last queued one
            int[] bufferQueueStatus = manager.bufferQueueStatus;
            // Scans from the last slot down, taking each free slot and stopping at one whose
            // predecessor is queued. For example [1,1,0,0] gives index 2, all free gives 0, and
            // all queued leaves the index unchanged.
            for (int i = bufferQueueStatus.length - 1; i >= 0; i--) {
                if (manager.bufferQueueStatus[i] == 0) {
                    manager.bufferQueueIndex = i;
                    if (i - 1 >= 0) {
                        if (manager.bufferQueueStatus[i - 1] == 1) {
                            break;
                        }
                    }
                }
            }

            SacDevManager.SacDevManagerListener pipeline = manager.pipeline;
            if (pipeline != null) {
                // Drops the gathered PCM so that data written before the flush is never queued
                // later.
                SacDevManager.SacDevManagerListener.cleanup(pipeline);
            }

            manager.flushing = false;
        } else {
            Log.e("BaseSXFITrack", "flush> SXFITrack is playing. Pause first to flush queued buffers.");
        }
    }

    /**
     * Releases the native {@link SXFITrack} resources.
     */
    public void cleanup() {
        SacDevManager manager = SacDevManager.getInstance();
        Objects.requireNonNull(manager);
        // Releases the native engine. Setting state 0 makes the next initialize reopen the device
        // and context, and clearing started lets setTrackBitDepth work again.
        LibXFi.cleanup();

        manager.state = 0;
        manager.started = false;
    }

    /**
     * Writes the audio data to the SXFITrack.
     *
     * @param data           PCM data
     * @return false if the data is empty or a native call failed, otherwise true
     */
    public boolean write(byte[] data) {
        // samples starts as the caller's array and is replaced by a new array when 24-in-32
        // packing or mono duplication applies.
        byte[] samples = data;

        SacDevManager manager = SacDevManager.getInstance();
        // started is set before any check, even for null or empty data, and from then on
        // setTrackBitDepth returns 26.
        manager.started = true;
        if (data == null || data.length <= 0) {
            return false;
        }

        // 1. Do not write while flushing.
        if (manager.flushing) {
            return true;
        }

        // 2. A pending stop request swallows this write.
        if (manager.stopRequested) {
            manager.stopRequested = false;
            return true;
        }

        // The track's own sample rate is used both for chunk sizing and for bufferData, not the
        // device output rate.
        int sampleRate = manager.trackSampleRate;
        data.toString();

        // 3. Wait until LibXFi has processed one of the queued buffers.
        waitForBuffer:
        {
            // Waits when no slot is free or the index has run past the last slot. For example,
            // after four chunks are queued the index is 4, which is not less than 4.
            if (!manager.hasFreeBuffer() || manager.bufferQueueIndex >= manager.bufferQueueNum) {
                int processedBufCount[] = {-1};
                int count = 0;
                // The first pass skips the unqueue because the count starts at -1. Each pass asks
                // how many buffers are processed and sleeps 20 ms, so 100 passes give up after
                // about 2 seconds with state 0.
                do {
                    if (processedBufCount[0] > 0) {
                        int numUnqueueBuf = processedBufCount[0];
                        // A processed count above the slot count is treated as a native
                        // inconsistency: state drops to 0 and the write fails.
                        if (numUnqueueBuf <= manager.bufferQueueNum) {
                            if (numUnqueueBuf > 0) {
                                int unqueueBufIds[] = new int[numUnqueueBuf];
                                if (LibXFi.sourceUnqueueBuffers(numUnqueueBuf, unqueueBufIds) == false) {
                                    Log.e("BaseSXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
                                    manager.state = 0;
                                    return false;
                                }

                                for (int i = 0; i < numUnqueueBuf; i++) {
                                    int bufId = unqueueBufIds[i];
                                    manager.bufferQueueStatus[bufId] = 0;
                                }
                            }

                            int[] bufferQueueStatus = manager.bufferQueueStatus;
                            for (int i = bufferQueueStatus.length - 1; i >= 0; i--) {
                                if (manager.bufferQueueStatus[i] == 0) {
                                    manager.bufferQueueIndex = i;
                                    if (i - 1 >= 0) {
                                        if (manager.bufferQueueStatus[i - 1] == 1) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Leaves the wait block with bufferQueueIndex pointing at a freed
                            // slot, and continues to conversion.
                            break waitForBuffer;
                        }
                        Log.e("BaseSXFITrack", "setupPipeline > processedBufCount exceeds total bufferQueueNum");
                        manager.state = 0;
                        return false;
                    }

                    // 4118: AL_BUFFERS_PROCESSED
                    LibXFi.getSourcei(4118, processedBufCount);
                    try {
                        Thread.sleep(20L);
                    } catch (InterruptedException ee) {
                        ee.printStackTrace();
                        // Restores the interrupt flag before returning false, so the caller's
                        // thread still sees the interruption.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                    count++;
                    if (count >= 100) {
                        manager.state = 0;
                        Log.e("BaseSXFITrack", "write> wait too long, something goes wrong");
                        return false;
                    }
                    if (manager.flushing) {
                        return true;
                    }
                } while (!manager.stopRequested);
                // Ends the wait when a stop is requested: the flag is cleared and this block is
                // dropped as if written.
                manager.stopRequested = false;
                return true;
            }
        }

        // 4. Convert the data and store it in the current slot's buffer.
        SacDevManager.SacDevManagerListener pipeline = manager.pipeline;
        int queueIndex = manager.bufferQueueIndex;
        int length = data.length;
        int channelCount = manager.channelCount;
        int bitDepth = manager.trackBitDepth;
        Objects.requireNonNull(pipeline);
        // If the slot index is out of range or the channel count is unsupported, nothing is
        // stored, but step 5 still runs and may queue a chunk that was already ready.
        if (queueIndex >= 0 && queueIndex < pipeline.slotCount && length != 0
                && manager.isChannelCountSupported(channelCount)) {
            if (bitDepth == 32) {
                // Pack 24-bit samples out of 32-bit containers
                int packedLength = length * 3 / 4;
                samples = new byte[packedLength];
                // The byte layout is detected from the first 32-bit block only and cached in
                // bufferFormat until stop resets it.
                if (manager.bufferFormat == 0) {
                    int layout;
                    int k = 0;
                    while (true) {
                        // If byte 0 of every 4-byte group is zero, the sample sits in bytes 1 to 3
                        // (layout 1). An all-silent first block also passes this test and picks
                        // layout 1.
                        if (k >= data.length) {
                            layout = 1;
                            break;
                        }
                        if (data[k] != 0) {
                            layout = 0;
                            break;
                        }
                        k += 4;
                    }
                    // Otherwise, if byte 3 of every group is zero, the sample sits in bytes 0 to 2
                    // (layout 2). If neither scan passes, the layout is 0.
                    if (layout != 1) {
                        int m = 3;
                        while (true) {
                            if (m >= data.length) {
                                layout = 2;
                                break;
                            }
                            if (data[m] != 0) {
                                layout = 0;
                                break;
                            }
                            m += 4;
                        }
                    }
                    manager.bufferFormat = layout;
                }
                int layout = manager.bufferFormat;
                // Layout 1 drops the low padding byte and layout 2 drops the high one. With layout
                // 0 neither loop runs, and samples keeps the zeros it was created with.
                if (layout == 1) {
                    int out = 0;
                    for (int in = 0; in < length; in += 4) {
                        samples[out] = data[in + 1];
                        samples[out + 1] = data[in + 2];
                        samples[out + 2] = data[in + 3];
                        out += 3;
                    }
                } else if (layout == 2) {
                    int out = 0;
                    for (int in = 0; in < length; in += 4) {
                        samples[out] = data[in];
                        samples[out + 1] = data[in + 1];
                        samples[out + 2] = data[in + 2];
                        out += 3;
                    }
                }
                // From here on the block is treated as packed 24-bit, for the mono step, chunk
                // sizing and slot storage.
                length = packedLength;
                bitDepth = 24;
            }
            // Mono is widened to stereo by writing each sample twice. For 16-bit, bytes a,b become
            // a,b,a,b, so the length doubles.
            if (channelCount == 1) {
                // Duplicate mono samples into both stereo channels
                int stereoLength = length * 2;
                byte[] stereo = new byte[stereoLength];
                if (bitDepth == 8) {
                    int out = 0;
                    for (int in = 0; in < length; in++) {
                        stereo[out] = samples[in];
                        stereo[out + 1] = samples[in];
                        out += 2;
                    }
                } else if (bitDepth == 16) {
                    int out = 0;
                    for (int in = 0; in < length; in += 2) {
                        stereo[out] = samples[in];
                        stereo[out + 1] = samples[in + 1];
                        stereo[out + 2] = samples[in];
                        stereo[out + 3] = samples[in + 1];
                        out += 4;
                    }
                } else if (bitDepth == 24) {
                    int out = 0;
                    for (int in = 0; in < length; in += 3) {
                        stereo[out] = samples[in];
                        stereo[out + 1] = samples[in + 1];
                        stereo[out + 2] = samples[in + 2];
                        stereo[out + 3] = samples[in];
                        stereo[out + 4] = samples[in + 1];
                        stereo[out + 5] = samples[in + 2];
                        out += 6;
                    }
                }
                length = stereoLength;
                samples = stereo;
                // The local channel count becomes 2 so the chunk size counts stereo frames;
                // manager.channelCount stays 1.
                channelCount = 2;
            }
            // Computed once per pipeline, from the first block's converted format. For example
            // 48000 Hz stereo 16-bit gives 48000*200*2*2/1000 = 38400 bytes.
            if (pipeline.chunkSize == 0) {
                // Bytes for 200 ms, aligned to whole frames
                int bytes = sampleRate * 200 * channelCount * (bitDepth / 8) / 1000;
                // Non-24-bit sizes are rounded down to a multiple of 512, so 44100 Hz stereo
                // 16-bit turns 35280 into 34816. 24-bit sizes are rounded to a multiple of 6, one
                // stereo frame.
                pipeline.chunkSize = bitDepth != 24 ? bytes >> 9 << 9 : bytes / 6 * 6;
            }
            SacDevManager.AudioBuffer[] buffers = pipeline.buffers;
            // Each slot's buffer is created lazily with room for one chunk, and gets a callback
            // bound to this pipeline.
            if (buffers[queueIndex] == null) {
                buffers[queueIndex] = new SacDevManager.AudioBuffer(pipeline.chunkSize);
                pipeline.buffers[queueIndex].listener = new BufferCallback(pipeline);
            }
            byte[] overflow = pipeline.overflow;
            if (overflow != null) {
                // Bytes that did not fit last time go into the slot first, keeping the stream in
                // order.
                SacDevManager.AudioBuffer.write(pipeline.buffers[queueIndex], overflow, 0, overflow.length);
                pipeline.overflow = null;
            }
            // A short write means the slot filled up. Its write offset is reset and its leftover
            // bytes are kept as overflow for the next call.
            if (SacDevManager.AudioBuffer.write(pipeline.buffers[queueIndex], samples, 0, length) != length) {
                SacDevManager.AudioBuffer fullBuffer = pipeline.buffers[queueIndex];
                fullBuffer.writeOffset = 0;
                pipeline.overflow = fullBuffer.leftover;
            }
            SacDevManager.AudioBuffer buffer = pipeline.buffers[queueIndex];
            // A slot with data and nothing remaining is registered as ready for step 5; any
            // earlier entry for the index is replaced.
            if (buffer.available != 0 && buffer.remaining == 0) {
                pipeline.readyBuffers.remove(Integer.valueOf(queueIndex));
                pipeline.readyBuffers.put(queueIndex, pipeline.buffers[queueIndex]);
            }
        }

        // OpenAL buffer format for the track's layout
        int format = 4355;
        // Chosen from the manager's original channel count and bit depth, not from the converted
        // locals. Mono and stereo share one branch; 24 and 32 map to the same value because both
        // arrive packed; any other combination keeps the first value.
        int channels = manager.channelCount;
        if (channels == 2 || channels == 1) {
            int depth = manager.trackBitDepth;
            if (depth == 8) {
                format = 4354;
            }
            if (depth != 8 && depth != 16 && (depth == 24 || depth == 32)) {
                format = 978946;
            }
        } else if (channels == 6) {
            int depth = manager.trackBitDepth;
            if (depth == 8 || depth == 16) {
                format = 980240;
            }
        } else if (channels == 8) {
            int depth = manager.trackBitDepth;
            if (depth == 8 || depth == 16) {
                format = 980752;
            }
        }

        // 5. Take one chunk out of the current slot if it is ready.
        SacDevManager.SacDevManagerListener currentPipeline = manager.pipeline;
        // Only the slot at bufferQueueIndex is checked, so a ready buffer at another index waits
        // until the index reaches it.
        SacDevManager.AudioBuffer current = currentPipeline.readyBuffers.get(manager.bufferQueueIndex);
        byte[] currentbuffer;
        if (current != null && current.available != 0 && current.remaining == 0) {
            int chunkSize = currentPipeline.chunkSize;
            // The chunk array is always chunkSize long. If fewer bytes are copied, the zero-filled
            // tail is still handed to bufferData.
            currentbuffer = new byte[chunkSize];
            int toRead = Math.min(current.available, chunkSize);
            int copied = 0;
            while (toRead > 0) {
                int part = Math.min(toRead, current.limit - current.readPos);
                System.arraycopy(current.data, current.readPos, currentbuffer, copied, part);
                copied += part;
                toRead -= part;
                current.readPos += part;
                // Reaching the buffer's limit resets the read position and ends the copy, so one
                // chunk never wraps past the end of the buffer's data.
                if (current.readPos >= current.limit) {
                    current.readPos = 0;
                    toRead = 0;
                }
            }
            current.available -= copied;
        } else {
            currentbuffer = null;
        }

        // No full chunk yet: the block stays gathered in the slot and the call still reports
        // success.
        if (currentbuffer == null) {
            return true;
        }

        if (manager.flushing)
            return true;

        if (manager.stopRequested) {
            manager.stopRequested = false;
            // A stop requested during this call drops the gathered data instead of queueing it.
            SacDevManager.SacDevManagerListener.cleanup(manager.pipeline);
            return true;
        }

        // The slot index doubles as the native buffer id, matching the ids that flush and the wait
        // loop turn back into slot indices.
        if (!LibXFi.bufferData(manager.bufferQueueIndex, format, currentbuffer, sampleRate)) {
            Log.e("BaseSXFITrack", "setupPipeline > LibXFi.bufferData index " + manager.bufferQueueIndex + " failed");
            manager.state = 0;
            return false;
        }

        int[] unqueueBufIds = {manager.bufferQueueIndex};
        if (!LibXFi.sourceQueueBuffers(1, unqueueBufIds)) {
            Log.e("BaseSXFITrack", "setupPipeline > LibXFi.sourceQueueBuffers index " + manager.bufferQueueIndex + " failed");
            manager.state = 0;
            return false;
        } else {
            ConcurrentSetFactory.newBuilder(">>>> Queued buffers mBufferQueueIndex: ").append(manager.bufferQueueIndex);
            // Marks the slot queued and advances the index. Once it reaches bufferQueueNum, the
            // next write waits in step 3 for a processed buffer.
            manager.bufferQueueStatus[manager.bufferQueueIndex] = 1;

            manager.bufferQueueIndex = manager.bufferQueueIndex + 1;

            // In the initialized state, playback waits until every slot is queued. With four
            // slots, the first three writes that queue a chunk return here and the fourth starts
            // the source.
            if (manager.getPlayState() == PLAYSTATE_INITIALIZED) {
                if (manager.hasFreeBuffer()) {
                    return true;
                }
            } else {
                // Already playing or being flushed: queueing alone is enough.
                if (manager.getPlayState() == PLAYSTATE_PLAYING || manager.flushing) {
                    return true;
                }
                // A stop requested while queueing stops the source, unqueues every buffer, moves
                // the index to the first free slot and drops gathered data. It returns true even
                // when the unqueue fails and state falls to 0.
                if (manager.stopRequested) {
                    manager.stopRequested = false;
                    LibXFi.sourceStop();

                    int[] bufferQueueStatus = manager.bufferQueueStatus;
                    // 4117: AL_BUFFERS_QUEUED
                    int queuedBufCount[] = {-1};
                    LibXFi.getSourcei(4117, queuedBufCount);
                    if (queuedBufCount[0] > 0) {
                        int numUnqueueBuf = queuedBufCount[0];
                        int unqueueBufIds2[] = new int[numUnqueueBuf];
                        if (LibXFi.sourceUnqueueBuffers(numUnqueueBuf, unqueueBufIds2) == false) {
                            Log.e("BaseSXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
                            manager.state = 0;
                            return true;
                        }

                        for (int i = 0; i < numUnqueueBuf; i++) {
                            int bufId = unqueueBufIds2[i];
                            manager.bufferQueueStatus[bufId] = 0;
                        }
                    }
                    for (int i = bufferQueueStatus.length - 1; i >= 0; i--) {
                        if (manager.bufferQueueStatus[i] == 0) {
                            manager.bufferQueueIndex = i;
                            if (i - 1 >= 0) {
                                if (manager.bufferQueueStatus[i - 1] == 1) {
                                    break;
                                }
                            }
                        }
                    }
                    SacDevManager.SacDevManagerListener.cleanup(manager.pipeline);
                    return true;
                }
                // With a free slot left, the source is not started yet.
                if (manager.hasFreeBuffer()) {
                    return true;
                }
            }
            // Reached with every slot queued. In state 2 this starts the source, so writing to a
            // paused or stopped track resumes playback once all slots are full.
            if (manager.state == 2) {
                LibXFi.sourcePlay();
            }
            return true;
        }
    }

    /**
     * Sets the bit depth for the current track. If the {@link SXFITrack} has already started
     * writing buffers then this method will not be effective.
     *
     * @param bitDepth Valid values: {@link #XFITRACK_BITDEPTH_8}, {@link #XFITRACK_BITDEPTH_16}, {@link #XFITRACK_BITDEPTH_24_PACKED},
     *                 {@link #XFITRACK_BITDEPTH_24_UNPACKED}
     * @return 0 on success, 25 if the bit depth or channel count is not supported, 26 if writing has started
     * @see #getState()
     */

    public int setTrackBitDepth(int bitDepth) {
        // Starts as "unsupported" and is set to 0 only by a depth listed for the current channel
        // count.
        int result = 25;

        SacDevManager manager = SacDevManager.getInstance();
        // Once any write has happened, the depth is fixed until cleanup clears started; stop does
        // not.
        if (manager.started) {
            Log.e("BaseSXFITrack",
                    "setTrackBitDepth> SXFITrack has already started writing buffer, unable to update track bitdepth.");
            return 26;
        }

        // Mono and stereo accept 8, 16, 24 and 32; 5.1 and 7.1 accept only 8 and 16. The channel
        // count comes from initialize, so calling this before initialize sees 0.
        switch (manager.channelCount) {
            case 1:
                switch (bitDepth) {
                    case 8:
                        result = 0;
                        break;

                    case 16:
                        result = 0;
                        break;

                    case 24:
                        result = 0;
                        break;

                    case 32:
                        result = 0;
                        break;
                }
                break;

            case 2:
                switch (bitDepth) {
                    case 8:
                        result = 0;
                        break;

                    case 16:
                        result = 0;
                        break;

                    case 24:
                        result = 0;
                        break;

                    case 32:
                        result = 0;
                        break;
                }
                break;

            case 6:
                switch (bitDepth) {
                    case 8:
                        result = 0;
                        break;

                    case 16:
                        result = 0;
                        break;
                }
                break;

            case 8:
                switch (bitDepth) {
                    case 8:
                        result = 0;
                        break;

                    case 16:
                        result = 0;
                        break;
                }
                break;

            default:
                // An unlisted channel count returns 25 at once, without the log line below.
                return 25;
        }

        if (result != 0) {
            Log.e("BaseSXFITrack",
                    "setTrackBitDepth> bitdepth " + bitDepth
                            + " is not supported for channel: " + manager.channelCount
            );
            return 25;
        }

        // Only the stored depth changes; the pipeline's chunk size is not recomputed here.
        manager.trackBitDepth = bitDepth;
        return 0;
    }

    /**
     * Returns playing state.
     *
     * @return Playing state
     */
    public int getState() {
        SacDevManager manager = SacDevManager.getInstance();
        // Delegates to the manager, which reports one of the PLAYSTATE constants.
        return manager.getPlayState();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Always throws, so clone cannot make a second instance.
        throw new CloneNotSupportedException();
    }

    // to make sure the only instance is going to be the unique.
    public SXFITrack readResolve() {
        // Returns the shared instance rather than this object, so a deserialized copy is replaced
        // by the singleton.
        return getInstance();
    }

}
