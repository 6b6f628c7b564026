package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Singleton front end for playback. All stream state lives in the SXFIAudioMgr and EffectsManager
 * singletons, so every method acts on the same shared pipeline.
 */
@Keep
public class SXFITrack {

    private static final String TAG = "SXFITrack";
    public static final int PLAYSTATE_UNKNOWN = 0;
    public static final int PLAYSTATE_INITIALIZED = 1;
    public static final int PLAYSTATE_PLAYING = 2;
    public static final int PLAYSTATE_PAUSED = 3;
    public static final int PLAYSTATE_STOPPED = 4;

    public static final int XFITRACK_BITDEPTH_8 = 8;
    public static final int XFITRACK_BITDEPTH_16 = 16;
    public static final int XFITRACK_BITDEPTH_24_PACKED = 24;
    /**
     * 24-bit samples in 32-bit containers; write() packs them to 3 bytes each.
     */
    public static final int XFITRACK_BITDEPTH_24_UNPACKED = 32;

    static final int XFITRACK_NUM_CHANNELS_1 = 1;
    static final int XFITRACK_NUM_CHANNELS_2 = 2;
    static final int XFITRACK_NUM_CHANNELS_5D1 = 6;
    static final int XFITRACK_NUM_CHANNELS_7D1 = 8;

    private static volatile SXFITrack sSXFITrack;
    private final HashSet<SXFIAudioBufferListener> mSXFIAudioBufferListener = new HashSet<>();

    private SXFITrack() {
        // Blocks a second instance created through reflection.
        if (sSXFITrack != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Returns a new instance of SXFITrack when this is the first call.
     * If the instance was created previously, it simply returns that instance.
     *
     * @return the singleton instance of SXFITrack.
     */
    public static SXFITrack getInstance() {
        // Double-checked locking on the class, so only one instance is created.
        if (sSXFITrack == null) {
            synchronized (SXFITrack.class) {
                if (sSXFITrack == null) {
                    sSXFITrack = new SXFITrack();
                    SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
                    // maxLevel is the number of native buffers and StreamBuffer slots. levelValues
                    // holds one 0/1 flag per slot, where 1 means queued on the source.
                    sxfiAudioMgr.maxLevel = 4;
                    sxfiAudioMgr.levelValues = new int[sxfiAudioMgr.maxLevel];
                }
            }
        }
        return sSXFITrack;
    }

    /**
     * Activates the SXFI license given the application context.
     *
     * @param applicationContext it is recommended to pass in the Application Context.
     */
    public void activateAppConfig(Context applicationContext) {
        SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
        // Without status 100 nothing is stored.
        if (SdkHostManager.checkPermissionCode() != 100) {
            SdkUtils.logError("BaseSXFITrack", "Error. App Config (100).");
            return;
        }
        // The application context is kept rather than the one passed in, so an Activity given here
        // is not retained.
        sxfiAudioMgr.context = applicationContext.getApplicationContext();
        EffectsManager effectsManager = EffectsManager.getInstance();
        Context appContext = applicationContext.getApplicationContext();
        // Only the first context given to EffectsManager is kept.
        if (effectsManager.context == null) {
            effectsManager.context = appContext.getApplicationContext();
        }
        LicensingMgr.getInstance().activateLicense(applicationContext, SdkUtils.cachedToken, SdkUtils.cachedRegionCode, new LicensingMgr(1));
    }

    /**
     * Check and update effects current state.
     */
    public void checkSXFIEffectsState() {
        EffectsManager.getInstance().logEffectsState();
    }

    /**
     * Releases the native resources and resets the pipeline state.
     */
    public void cleanup() {
        SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
        SdkUtils.logTrack("cleanup>");
        SXFIProcessLib.cleanup();
        // Back to state 0, so the next initialize() opens the device again. Clearing writeStarted
        // allows setTrackBitDepth() again.
        sxfiAudioMgr.enabledFlag = 0;
        sxfiAudioMgr.muted = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning is refused so only one instance exists.
        throw new CloneNotSupportedException();
    }

    /**
     * @param enable enable/disable the GEQ
     * @return the result code of the native call, 6 on error.
     */
    public int enableGEQ(boolean enable) {
        SXFIAudioMgr.getInstance();
        EffectsManager effectsManager = EffectsManager.getInstance();
        int result = SXFIProcessLib.setParamInt(917515, enable ? 1 : 0);
        // 6 is the failure code. The cached flag changes only on success, and the native result is
        // returned either way.
        if (result != 6) {
            effectsManager.geqEnabled = enable;
            return result;
        }
        SdkUtils.logError("EffectsManager", "Error (110).");
        return result;
    }

    /**
     * @param enable enable/disable the SXFI effect
     * @return the result code of the native call, 6 on error.
     */
    public int enableSXFIEffect(boolean enable) {
        SXFIAudioMgr.getInstance();
        EffectsManager effectsManager = EffectsManager.getInstance();
        int result = SXFIProcessLib.setParamInt(917504, enable ? 1 : 0);
        if (result != 6) {
            effectsManager.surroundEnabled = enable;
        } else {
            SdkUtils.logError("EffectsManager", "Error (109).");
        }
        // Applied even when the native call failed.
        effectsManager.setXFiEnabled(enable);
        int bridgeValue;
        // The bridge is on only when the effect is enabled outside Ready Plus mode.
        if (enable && !effectsManager.isBypassed) {
            bridgeValue = 1;
        } else {
            bridgeValue = 0;
        }
        if (SXFIProcessLib.setParamInt(919552, bridgeValue) != 6) {
            effectsManager.afcEqEnabled = bridgeValue != 0;
            // The return value reflects only the effect call; a bridge failure is only logged.
            return result;
        }
        SdkUtils.logError("EffectsManager", "Error (119).");
        return result;
    }

    /**
     * Flush the queued buffers
     */
    public void flush() {
        SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
        if (sxfiAudioMgr.getState() == PLAYSTATE_PLAYING) {
            SdkUtils.logError("BaseSXFITrack", "flush> SXFITrack is playing. Pause first to flush queued buffers.");
            return;
        }
        // flushing makes concurrent write() calls return at once. flushRequested makes the next
        // write() drop its data.
        sxfiAudioMgr.paused = true;
        sxfiAudioMgr.released = true;
        SXFIProcessLib.stopSource();
        int[] queuedCount = {-1};
        // 4117: number of buffers queued on the source
        SXFIProcessLib.getSourceInt(4117, queuedCount);
        int count = queuedCount[0];
        if (count > 0) {
            int[] unqueuedBufferIndices = new int[count];
            if (!SXFIProcessLib.unqueueBuffers(count, unqueuedBufferIndices)) {
                SdkUtils.logError("BaseSXFITrack", "flush > LibXFi.sourceUnqueueBuffers failed");
                sxfiAudioMgr.paused = false;
                return;
            }
            for (int i = 0; i < count; i++) {
                int unqueuedBufferIndex = unqueuedBufferIndices[i];
                sxfiAudioMgr.levelValues[unqueuedBufferIndex] = 0;
            }
        }
        // Same slot selection as in write(): the start of the highest run of free slots.
        for (int tempLevel = sxfiAudioMgr.levelValues.length - 1; tempLevel >= 0; tempLevel--) {
            int[] levelValues = sxfiAudioMgr.levelValues;
            if (levelValues[tempLevel] == 0) {
                sxfiAudioMgr.currentLevel = tempLevel;
                int previousLevel = tempLevel - 1;
                if (previousLevel >= 0 && levelValues[previousLevel] == 1) {
                    break;
                }
            }
        }
        StreamBufferManager bufferManager = sxfiAudioMgr.settings;
        if (bufferManager != null) {
            StreamBufferManager.reset(bufferManager);
        }
        sxfiAudioMgr.paused = false;
    }

    /**
     * @return SXFITrack current gains set for the 10-band GEQ
     */
    public float[] getGEQAllGains() {
        SXFIAudioMgr.getInstance();
        // Returns the array EffectsManager holds, not a copy.
        return EffectsManager.getInstance().bandGains;
    }

    /**
     * @return SXFITrack's total band number of the GEQ (fix to 10)
     */
    public int getGEQBandNum() {
        SXFIAudioMgr.getInstance();
        EffectsManager.getInstance();
        return 10;
    }

    /**
     * @param bandIndex the specific band to be retrieved gain (value from 0 to 9)
     * @return the gain at the bandIndex
     */
    public float getGEQGain(int bandIndex) {
        SXFIAudioMgr.getInstance();
        // An index outside geqGains throws ArrayIndexOutOfBoundsException.
        return EffectsManager.getInstance().bandGains[bandIndex];
    }

    /**
     * @return the mode last set through setSXFIReadyPlusMode
     */
    public boolean getSXFIReadyPlusMode() {
        return EffectsManager.getInstance().isBypassed;
    }

    /**
     * @return SXFITrack mAudioBuffer play state.
     */
    public int getState() {
        return SXFIAudioMgr.getInstance().getState();
    }

    /**
     * It is critical to call this method before writing to the SXFITrack.
     *
     * @param trackSamplingRate the original sampling rate of the track buffer.
     * @param trackChannelMode  the original channel mode of the track buffer.
     * @param trackBitdepth     the original bIt depth format of the buffer
     *
     *   @return 0 on success, otherwise an error code.
     */
    public int initialize(int trackSamplingRate, int trackChannelMode, int trackBitdepth) {
        SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
        SdkUtils.logTrack("initialize>");
        int configStatus = SdkHostManager.checkPermissionCode();
        if (configStatus != 100) {
            SdkUtils.logError("BaseSXFITrack", "Error. App Config (101).");
            return configStatus;
        }
        // Stored before validation, so these values stay set even when an error code is returned.
        sxfiAudioMgr.volumeDown = trackSamplingRate;
        sxfiAudioMgr.volumeStep = trackChannelMode;
        sxfiAudioMgr.volumeMin = trackBitdepth;
        Context context = sxfiAudioMgr.context;
        // mContext comes from activateAppConfig(); without it initialize() returns 22.
        if (context == null) {
            SdkUtils.logError("BaseSXFITrack", "initialize> Error. SXFITrack has not been initialized.");
            return 22;
        }
        if (trackSamplingRate <= 0) {
            SdkUtils.logError("BaseSXFITrack", "initialize> Error. Track sampling rate is invalid!");
            return 23;
        }
        if (trackChannelMode <= 0) {
            SdkUtils.logError("BaseSXFITrack", "initialize> Error. No of channel is invalid!");
            return 24;
        }
        // Only 1, 2, 6 and 8 channels are accepted. Bit depth is not checked here.
        if (trackChannelMode != XFITRACK_NUM_CHANNELS_1 && trackChannelMode != XFITRACK_NUM_CHANNELS_2
                && trackChannelMode != XFITRACK_NUM_CHANNELS_5D1 && trackChannelMode != XFITRACK_NUM_CHANNELS_7D1) {
            SdkUtils.logError("BaseSXFITrack", "initialize> Error. No of channel is not supported!");
            return 24;
        }
        sxfiAudioMgr.audioManager = (AudioManager) context.getSystemService("audio");
        // Integer.parseInt throws NumberFormatException if the property is missing or not numeric.
        sxfiAudioMgr.volumeUp = Integer.parseInt(sxfiAudioMgr.audioManager
                .getProperty("android.media.property.OUTPUT_SAMPLE_RATE"));

        // Tune the effect parameters for the device output rate.
        float outputParam;
        // 44100 Hz gets one parameter set; every other output rate gets the second.
        if (sxfiAudioMgr.volumeUp == 44100) {
            SXFIProcessLib.setParamFloat(918280, 218.0F);
            SXFIProcessLib.setParamFloat(918281, 6536.0F);
            outputParam = 0.19F;
        } else {
            SXFIProcessLib.setParamFloat(918280, 200.0F);
            SXFIProcessLib.setParamFloat(918281, 6110.0F);
            outputParam = 0.22F;
        }
        SXFIProcessLib.setParamFloat(918278, outputParam);

        EffectsManager effectsManager = EffectsManager.getInstance();
        int streamVolume = sxfiAudioMgr.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume index is clamped to 0..14 before indexing volumeGains. The parameter is sent
        // only when the index changes.
        if (streamVolume < 0) {
            SdkUtils.logError("EffectsManager", "Error (125).");
            streamVolume = 0;
        }
        float[] volumeGains = EffectsManager.GAIN_TABLE;
        if (streamVolume >= 15) {
            SdkUtils.logError("EffectsManager", "Error (126).");
            streamVolume = 14;
        }
        if (effectsManager.counter != streamVolume) {
            effectsManager.counter = streamVolume;
            SXFIProcessLib.setParamFloat(918534, volumeGains[streamVolume]);
        }
        EffectsManager.getInstance().setChannelFormat(sxfiAudioMgr.volumeUp, trackChannelMode, null);
        // A new observer replaces any earlier one on every initialize(); stop() unregisters it.
        if (sxfiAudioMgr.soundEffects != null) {
            sxfiAudioMgr.context.getContentResolver().unregisterContentObserver(sxfiAudioMgr.soundEffects);
        }
        sxfiAudioMgr.soundEffects = new VolumeObserver(sxfiAudioMgr.audioManager, sxfiAudioMgr.mainHandler);
        sxfiAudioMgr.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, sxfiAudioMgr.soundEffects);

        // openALState steps are 0 for nothing open, 1 for device and context current, and 2 for
        // sources and buffers generated. Each stage runs only from the state before it, so after a
        // failure returns 21 the next initialize() retries from that stage.
        if (sxfiAudioMgr.enabledFlag == 0) {
            int outputSampleRate = sxfiAudioMgr.volumeUp;
            SdkUtils.logTrack("setup>");
            if (sxfiAudioMgr.enabledFlag == 0) {
                if (!SXFIProcessLib.openDevice() || outputSampleRate < 0) {
                    SdkUtils.logError("BaseSXFITrack", "setup > LibXFi.openDevice failed");
                    return 21;
                }
                // 4103: context frequency attribute
                if (!SXFIProcessLib.createContext(new int[]{4103}, new int[]{outputSampleRate})) {
                    SdkUtils.logError("BaseSXFITrack", "setup > LibXFi.createContext failed");
                    return 21;
                }
                if (!SXFIProcessLib.makeContextCurrent()) {
                    SdkUtils.logError("BaseSXFITrack", "setup > LibXFi.makeContextCurrent failed");
                    return 21;
                }
                sxfiAudioMgr.enabledFlag = 1;
            }
        }
        if (sxfiAudioMgr.enabledFlag == 1) {
            SdkUtils.logTrack("createXFiSourceBuffer>");
            if (sxfiAudioMgr.enabledFlag == 1) {
                if (!SXFIProcessLib.genSources()) {
                    SdkUtils.logError("BaseSXFITrack", "createXFiSourceBuffer > LibXFi.genSources failed.");
                    return 21;
                }
                // One native buffer per slot.
                if (!SXFIProcessLib.allocBuffers(sxfiAudioMgr.maxLevel)) {
                    SdkUtils.logError("BaseSXFITrack", "createXFiSourceBuffer > LibXFi.genBuffers failed");
                    return 21;
                }
                sxfiAudioMgr.enabledFlag = 2;
            }
        }
        // Staging is rebuilt on every initialize(). chunkSize is recomputed on the next write,
        // leftover bytes are dropped and every slot is free.
        StreamBufferManager bufferManager = new StreamBufferManager(sxfiAudioMgr, sxfiAudioMgr.maxLevel);
        sxfiAudioMgr.settings = bufferManager;
        bufferManager.filledBuffers = new HashMap<>();
        bufferManager.chunkSize = 0;
        bufferManager.pendingBytes = null;
        sxfiAudioMgr.currentLevel = 0;
        for (int i = 0; i < sxfiAudioMgr.maxLevel; i++) {
            sxfiAudioMgr.levelValues[i] = 0;
        }
        EffectsManager.getInstance().applyAllSettings();
        return 0;
    }

    /**
     * Returns true if GEQ is enabled, otherwise returns false.
     */
    public boolean isGEQEnabled() {
        SXFIAudioMgr.getInstance();
        return EffectsManager.getInstance().geqEnabled;
    }

    /**
     * Returns true if the SXFI effect is enabled, otherwise returns false.
     */
    public boolean isSXFIEffectEnabled() {
        SXFIAudioMgr.getInstance();
        return EffectsManager.getInstance().xFiEnabled;
    }

    public void notifyAudioBufferReceivedUpdate(boolean isReceived) {
        ArrayList<SXFIAudioBufferListener> listeners;
        synchronized (mSXFIAudioBufferListener) {
            listeners = new ArrayList<>(mSXFIAudioBufferListener);
        }
        for (SXFIAudioBufferListener clients : listeners) {
            clients.onReceivedUpdate(isReceived);
        }
    }

    /**
     * Call this when player is paused. When resumed, calling play()
     */
    public void pause() {
        SXFIAudioMgr mSXFIAudioMgr = SXFIAudioMgr.getInstance();
        SdkUtils.logTrack("pause>");
        // Acts only once sources exist, in state 2.
        if (mSXFIAudioMgr.enabledFlag == 2) {
            SXFIProcessLib.pauseSource();
        }
    }

    /**
     * Once data is written to the SXFITrack, call this to play it.
     */
    public void play() {
        SXFIAudioMgr mSXFIAudioMgr = SXFIAudioMgr.getInstance();
        SdkUtils.logTrack("play>");
        if (mSXFIAudioMgr.enabledFlag == 2) {
            SXFIProcessLib.playSource();
        }
    }

    /**
     * Resolve single instance if deserialize
     */
    public SXFITrack readResolve() {
        return getInstance();
    }

    /**
     * @param listenerToBeRegistered call back that implement SXFIAudioBufferReceivedUpdate interface.
     *                               It is used to notify clients when there is an update on audio buffer received (start receiving/ stop receiving)
     */
    public void registerSXFIAudioBufferListener(SXFIAudioBufferListener listenerToBeRegistered) {
        synchronized (mSXFIAudioBufferListener) {
            // Duplicates are logged and not added again.
            if (!mSXFIAudioBufferListener.contains(listenerToBeRegistered)) {
                mSXFIAudioBufferListener.add(listenerToBeRegistered);
            } else {
                SdkUtils.logError("SXFITrack", "registerSXFIAudioBufferListener> client is already registered before.");
            }
        }
    }

    /**
     * Set the gain of a specific GEQ band (value from 0 to 9)
     * @param bandIndex band selected to set the gain
     * @param gain gain to be set for the band
     * @return the result code of the effects manager.
     */
    public int setGEQGain(int bandIndex, float gain) {
        SXFIAudioMgr.getInstance();
        return EffectsManager.getInstance().setBandGain(bandIndex, gain);
    }

    /**
     * Set the SXFI Ready Plus mode. Nothing changes when enableSXFIMode is false.
     *
     * @param enableSXFIMode  the mode is only updated when this is true
     * @param isABBypassed    the new SXFI Ready Plus mode
     * @param enableSurround  enables the SXFI effect when the new mode is true
     */
    public void setSXFIReadyPlusMode(boolean enableSXFIMode, boolean isABBypassed, boolean enableSurround) {
        EffectsManager EfxMgr = EffectsManager.getInstance();
        if (!enableSXFIMode) {
            return;
        }
        EfxMgr.isBypassed = isABBypassed;
        // The bridge is switched off in every case.
        if (SXFIProcessLib.setParamInt(919552, 0) != 6) {
            EfxMgr.afcEqEnabled = false;
        } else {
            SdkUtils.logError("EffectsManager", "Error (119).");
        }
        // In Ready Plus mode the effect follows enableSurround; otherwise it is forced off.
        if (EfxMgr.isBypassed) {
            if (SXFIProcessLib.setParamInt(917504, enableSurround ? 1 : 0) != 6) {
                EfxMgr.surroundEnabled = enableSurround;
            } else {
                SdkUtils.logError("EffectsManager", "Error (109).");
            }
            EfxMgr.setXFiEnabled(enableSurround);
            return;
        }
        if (SXFIProcessLib.setParamInt(917504, 0) != 6) {
            EfxMgr.surroundEnabled = false;
        } else {
            SdkUtils.logError("EffectsManager", "Error (109).");
        }
        EfxMgr.setXFiEnabled(false);
    }

    /**
     * Changes the Track BitDepth format before writing to the SXFITrack.
     *
     * @param bitDepth true bitdepth value of the source buffer. Valid value can be 8, 16, 24, 32.
     * @return 0 on success, 25 if the bit depth is not supported, 26 if writing has already started.
     */
    public int setTrackBitDepth(int bitDepth) {
        SXFIAudioMgr mSXFIAudioMgr = SXFIAudioMgr.getInstance();
        if (mSXFIAudioMgr.muted) {
            SdkUtils.logError("BaseSXFITrack", "setTrackBitDepth> SXFITrack has already started writing buffer, unable to update track bitdepth.");
            return 26;
        }
        // Mono and stereo accept 8, 16, 24 and 32. 5.1 and 7.1 accept only 8 and 16. Any other
        // channel count, including 0 before initialize() or after stop(), returns 25.
        switch (mSXFIAudioMgr.volumeStep) {
            case XFITRACK_NUM_CHANNELS_1:
            case XFITRACK_NUM_CHANNELS_2: {
                if (!(bitDepth == XFITRACK_BITDEPTH_8
                        || bitDepth == XFITRACK_BITDEPTH_16
                        || bitDepth == XFITRACK_BITDEPTH_24_PACKED
                        || bitDepth == XFITRACK_BITDEPTH_24_UNPACKED)) {
                    SdkUtils.logError("BaseSXFITrack", "setTrackBitDepth> bitdepth " + bitDepth + " is not supported for channel: " + mSXFIAudioMgr.volumeStep);
                    return 25;
                }
                break;
            }
            case XFITRACK_NUM_CHANNELS_5D1: {
                if (!(bitDepth == XFITRACK_BITDEPTH_8 || bitDepth == XFITRACK_BITDEPTH_16)) {
                    SdkUtils.logError("BaseSXFITrack", "setTrackBitDepth> bitdepth " + bitDepth + " is not supported for channel: " + mSXFIAudioMgr.volumeStep);
                    return 25;
                }
                break;
            }
            case XFITRACK_NUM_CHANNELS_7D1: {
                if (!(bitDepth == XFITRACK_BITDEPTH_8 || bitDepth == XFITRACK_BITDEPTH_16)) {
                    SdkUtils.logError("BaseSXFITrack", "setTrackBitDepth> bitdepth " + bitDepth + " is not supported for channel: " + mSXFIAudioMgr.volumeStep);
                    return 25;
                }
                break;
            }
            default: {
                return 25;
            }
        }
        mSXFIAudioMgr.volumeMin = bitDepth;
        return 0;
    }

    /**
     * Stop the SXFITrack and release the Buffer Settings.
     */
    public void stop() {
        SXFIAudioMgr sxfiAudioMgr = SXFIAudioMgr.getInstance();
        SdkUtils.logTrack("stop>");
        // State 1 means the sources were already deleted, so a second stop() returns here.
        if (sxfiAudioMgr.enabledFlag == 1) {
            return;
        }
        SXFIProcessLib.stopSource();
        SXFIProcessLib.deleteSources();
        SXFIProcessLib.deleteBuffers();
        SXFIProcessLib.clearSourceBuffer();
        if (sxfiAudioMgr.settings != null) {
            StreamBufferManager.reset(sxfiAudioMgr.settings);
        }
        if (sxfiAudioMgr.soundEffects != null) {
            sxfiAudioMgr.context.getContentResolver().unregisterContentObserver(sxfiAudioMgr.soundEffects);
        }
        sxfiAudioMgr.soundEffects = null;
        // Device and context stay open, so the next initialize() only regenerates sources and
        // buffers.
        sxfiAudioMgr.enabledFlag = 1;
        sxfiAudioMgr.volumeUp = 0;
        sxfiAudioMgr.volumeDown = 0;
        sxfiAudioMgr.volumeStep = 0;
        sxfiAudioMgr.volumeMin = 0;
        // Forces the 24-bit padding layout to be detected again on the next write.
        sxfiAudioMgr.volumeMax = 0;
    }

    public void unregisterSXFIAudioBufferListener(SXFIAudioBufferListener listenerToBeUnregistered) {
        synchronized (mSXFIAudioBufferListener) {
            if (!mSXFIAudioBufferListener.contains(listenerToBeUnregistered)) {
                SdkUtils.logError("SXFITrack", "unregisterSXFIAudioBufferListener> Clients is never registered.");
            } else {
                mSXFIAudioBufferListener.remove(listenerToBeUnregistered);
            }
        }
    }

    /**
     * Queue a buffer to a specific source.
     * <p>
     * The data is converted to stereo packed samples, collected into fixed-size chunks
     * and each full chunk is queued to the source.
     *
     * @param array byte array to write to the buffer.
     * @return a boolean value represents the success of the function.
     *    <p>     true if this  call is Successful </p>
     *    <p>    false if this call failed, unable to queue the push buffers to the source. </p>
     * @see SXFITrack#initialize(int, int, int)
     */
    public boolean write(byte[] array) {
        byte[] trackData = array;
        SXFIAudioMgr mSXFIAudioMgr = SXFIAudioMgr.getInstance();
        boolean result = true;
        // Set before the null check, so even a rejected empty write locks the bit depth until
        // cleanup().
        mSXFIAudioMgr.muted = true; // once writing starts, the track bit depth can no longer be changed
        if (array == null || array.length <= 0) {
            return false;
        }

        // While flush() is running, incoming data is dropped and reported as written.
        if (mSXFIAudioMgr.paused) {
            return true;
        }

        // A pending flush request consumes exactly one write, and that write's data is dropped.
        if (mSXFIAudioMgr.released) {
            mSXFIAudioMgr.released = false;
            return true;
        }

        // The tracker thread is started on the first write only. Its runnable first runs after 5
        // s, and listeners are told that buffers are arriving.
        if (mSXFIAudioMgr.handlerThread == null) {
            SdkUtils.logCloudDebug("BaseSXFITrack", "mAudioBufferTrackerRunnable> starting audio buffer tracker");
            mSXFIAudioMgr.handlerThread = new HandlerThread("AudioBufferTrackerThread");
            mSXFIAudioMgr.handlerThread.start();
            Looper looper = mSXFIAudioMgr.handlerThread.getLooper();
            mSXFIAudioMgr.handler = new Handler(looper);
            mSXFIAudioMgr.handler.postDelayed(mSXFIAudioMgr.observer, 5000L);
            getInstance().notifyAudioBufferReceivedUpdate(true);
        }
        mSXFIAudioMgr.lastChangeTime = System.currentTimeMillis();
        int trackSamplingRate = mSXFIAudioMgr.volumeDown;

        SdkUtils.logTrackDetail("write >>>>> chunk:" + array + " Length:" + array.length);

        if (!mSXFIAudioMgr.isLimited() || mSXFIAudioMgr.currentLevel >= mSXFIAudioMgr.maxLevel) {

            // Reached only when isLimited() is false or every slot up to maxLevel has been queued.
            // It blocks until the source reports at least one processed buffer, polling every 20
            // ms.
            int[] processedCnt = {-1};
            int waitCnt = 0;

            // Retrieve the number of buffers have been processed
            while (processedCnt[0] <= 0) {

                // 4118: number of buffers processed by the source
                SXFIProcessLib.getSourceInt(4118, processedCnt);
                try {
                    Thread.sleep(20);
                    SdkUtils.logTrackDetail("wait buffer to be processed ..... " + processedCnt[0]);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return false;
                }

                // 100 polls of 20 ms is about 2 seconds. After that openALState drops to 0, so the
                // next initialize() opens the device again.
                if (++waitCnt >= 100) {
                    mSXFIAudioMgr.enabledFlag = 0;
                    SdkUtils.logError("BaseSXFITrack", "write> wait too long, something goes wrong");
                    return false;
                }
                // A flush() on another thread ends the wait, and the write reports success without
                // queuing its data.
                if (mSXFIAudioMgr.paused) {
                    return true;
                }
                if (mSXFIAudioMgr.released) {
                    mSXFIAudioMgr.released = false;
                    return true;
                }
            }

            SdkUtils.logTrackDetail(SdkUtils.resolveResourceString(processedCnt[0], ">>>> processed buffers: "));

            // The source cannot have processed more buffers than genBuffers(maxLevel) created.
            if (processedCnt[0] > mSXFIAudioMgr.maxLevel) {
                SdkUtils.logError("BaseSXFITrack", "setupPipeline > processedBufCount exceeds total bufferQueueNum");
                mSXFIAudioMgr.enabledFlag = 0;
                return false;
            }

            if (processedCnt[0] > 0) {
                int[] unqueuedBufferIndices = new int[processedCnt[0]];
                if (!SXFIProcessLib.unqueueBuffers(processedCnt[0], unqueuedBufferIndices)) {
                    SdkUtils.logError("BaseSXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
                    mSXFIAudioMgr.enabledFlag = 0;
                    return false;
                }
                for (int i = 0; i < processedCnt[0]; i++) {
                    int unqueuedBufferIndex = unqueuedBufferIndices[i];
                    SdkUtils.logTrackDetail(SdkUtils.resolveResourceString(unqueuedBufferIndex, ">>>> Unqueued buffers ...  unqueuedBufferIndex: "));
                    mSXFIAudioMgr.levelValues[unqueuedBufferIndex] = 0;
                }
            }
            // Picks the start of the highest run of free slots. With levelValues [0,1,0,0] it
            // stops at 2, with [1,0,0,0] at 1, and with [0,0,1,1] it falls through to 0. When
            // every slot is 1, currentLevel keeps its old value.
            int tempLevel = (mSXFIAudioMgr.levelValues.length) - 1;
            while (tempLevel >= 0) {
                // Look for an empty level value, scanning from the end
                if (mSXFIAudioMgr.levelValues[tempLevel] == 0) {
                    mSXFIAudioMgr.currentLevel = tempLevel;
                    // if the level value before the current level is occupied, break
                    if (tempLevel - 1 < 0 || mSXFIAudioMgr.levelValues[tempLevel - 1] == 1) {
                        break;
                    }
                }
                tempLevel--;
            }
        }

        StreamBufferManager bufferManager = mSXFIAudioMgr.settings;
        int bufferIndex = mSXFIAudioMgr.currentLevel;
        int length = array.length;
        int channels = mSXFIAudioMgr.volumeStep;
        int bitDepth = mSXFIAudioMgr.volumeMin;
        // After the last slot is queued, currentLevel can equal maxLevel. This bound keeps the
        // index inside streamBuffers.
        if (bufferIndex >= 0 && bufferIndex < bufferManager.bufferCount && length != 0) {
            SXFIAudioMgr owner = (SXFIAudioMgr) bufferManager.owner;
            if (channels == XFITRACK_NUM_CHANNELS_1 || channels == XFITRACK_NUM_CHANNELS_2
                    || channels == XFITRACK_NUM_CHANNELS_5D1 || channels == XFITRACK_NUM_CHANNELS_7D1) {
                if (bitDepth == XFITRACK_BITDEPTH_24_UNPACKED) {
                    // Pack 24-bit samples stored in 32-bit words into 3 bytes each.
                    int packedLength = length * 3 / 4;
                    // Four input bytes become three, so a 4096-byte write packs to 3072 bytes.
                    trackData = new byte[packedLength];
                    // The padding position is detected once, from the first 32-bit write, and
                    // cached on the owner until stop() resets unpackedLayout to 0. The layout is 1
                    // when byte 0 of every word is zero, otherwise 2 when byte 3 of every word is
                    // zero, otherwise 0. An all-zero write is not cached; layout 0 keeps the low bytes.
                    if (owner.volumeMax == 0) {
                        // 1: the lowest byte of each word is padding, 2: the highest byte is padding
                        int layout = 1;
                        for (int pos = 0; pos < array.length; pos += 4) {
                            if (array[pos] != 0) {
                                layout = 0;
                                break;
                            }
                        }
                        if (layout != 1) {
                            layout = 2;
                            for (int pos = 3; pos < array.length; pos += 4) {
                                if (array[pos] != 0) {
                                    layout = 0;
                                    break;
                                }
                            }
                        }
                        boolean silent = true;
                        for (byte b : array) {
                            if (b != 0) {
                                silent = false;
                                break;
                            }
                        }
                        if (!silent) {
                            owner.volumeMax = layout;
                        }
                    }
                    int layout = owner.volumeMax;
                    if (layout == 1) {
                        int out = 0;
                        for (int pos = 0; pos < length; pos += 4) {
                            trackData[out] = array[pos + 1];
                            trackData[out + 1] = array[pos + 2];
                            trackData[out + 2] = array[pos + 3];
                            out += 3;
                        }
                    } else {
                        int out = 0;
                        for (int pos = 0; pos < length; pos += 4) {
                            trackData[out] = array[pos];
                            trackData[out + 1] = array[pos + 1];
                            trackData[out + 2] = array[pos + 2];
                            out += 3;
                        }
                    }
                    length = packedLength;
                    bitDepth = XFITRACK_BITDEPTH_24_PACKED;
                }
                int dataLength;
                if (channels == XFITRACK_NUM_CHANNELS_1) {
                    // Duplicate mono samples into both stereo channels.
                    dataLength = length * 2;
                    byte[] stereoData = new byte[dataLength];
                    // Each 2-byte sample is written twice, left then right, so 1000 mono bytes
                    // become 2000 stereo bytes.
                    if (bitDepth == XFITRACK_BITDEPTH_16) {
                        int out = 0;
                        for (int pos = 0; pos < length; pos += 2) {
                            stereoData[out] = trackData[pos];
                            int next = pos + 1;
                            stereoData[out + 1] = trackData[next];
                            stereoData[out + 2] = trackData[pos];
                            stereoData[out + 3] = trackData[next];
                            out += 4;
                        }
                    } else if (bitDepth == XFITRACK_BITDEPTH_24_PACKED) {
                        int out = 0;
                        for (int pos = 0; pos < length; pos += 3) {
                            stereoData[out] = trackData[pos];
                            int second = pos + 1;
                            stereoData[out + 1] = trackData[second];
                            int third = pos + 2;
                            stereoData[out + 2] = trackData[third];
                            stereoData[out + 3] = trackData[pos];
                            stereoData[out + 4] = trackData[second];
                            stereoData[out + 5] = trackData[third];
                            out += 6;
                        }
                    } else if (bitDepth == XFITRACK_BITDEPTH_8) {
                        int out = 0;
                        for (int pos = 0; pos < length; pos++) {
                            stereoData[out] = trackData[pos];
                            stereoData[out + 1] = trackData[pos];
                            out += 2;
                        }
                    }
                    trackData = stereoData;
                    // From here on channels is 2, so chunk sizing treats mono input as stereo.
                    channels = XFITRACK_NUM_CHANNELS_2;
                } else {
                    dataLength = length;
                }
                // chunkSize is computed on the first write after initialize() sets it to 0, and
                // then reused. channels here is already 2 for mono input.
                if (bufferManager.chunkSize == 0) {
                    // Chunk of 200 ms, aligned to whole samples
                    int chunkBytes = trackSamplingRate * 200 * channels * (bitDepth / 8) / 1000;
                    // Rounded down to a multiple of 512 bytes, then to whole frames. 44100 Hz stereo 16-bit gives 35280,
                    // stored as 34816; 48000 Hz gives 38400, which is already a multiple.
                    if (bitDepth != XFITRACK_BITDEPTH_24_PACKED) {
                        int frameBytes = Math.max(1, channels * (bitDepth / 8));
                        bufferManager.chunkSize = (chunkBytes >> 9 << 9) / frameBytes * frameBytes;
                    } else {
                        // 24-bit packed data is rounded to a multiple of 6, one 2-channel frame.
                        // 48000 Hz stereo gives 57600.
                        bufferManager.chunkSize = chunkBytes / 6 * 6;
                    }
                }
                StreamBuffer[] myStreamBuffer = (StreamBuffer[]) bufferManager.streamBuffers;
                if (myStreamBuffer[bufferIndex] == null) {
                    int chunkSize = bufferManager.chunkSize;
                    StreamBuffer streamBuffer = new StreamBuffer();
                    streamBuffer.buffer = null;
                    streamBuffer.overflowBuffer = null;
                    streamBuffer.lockState = 0;
                    streamBuffer.pendingCount = 0;
                    streamBuffer.capacity = 0;
                    streamBuffer.offset = 0;
                    streamBuffer.writePos = 0;
                    streamBuffer.listener = null;
                    try {
                        streamBuffer.buffer = new byte[chunkSize];
                        streamBuffer.capacity = chunkSize;
                    } catch (Exception e) {
                        e.printStackTrace();
                        streamBuffer.buffer = null;
                        streamBuffer.capacity = 0;
                    }
                    myStreamBuffer[bufferIndex] = streamBuffer;
                    streamBuffer.listener = new AudioBufferTrackerRunnable(2, bufferManager);
                }
                // Bytes left over from the previous full chunk go in first, so sample order is
                // kept across chunks.
                byte[] pendingBytes = (byte[]) bufferManager.pendingBytes;
                if (pendingBytes != null) {
                    StreamBuffer.write(myStreamBuffer[bufferIndex], pendingBytes, pendingBytes.length);
                    bufferManager.pendingBytes = null;
                }
                if (StreamBuffer.write(myStreamBuffer[bufferIndex], trackData, dataLength) != dataLength) {
                    // Keep what did not fit for the next chunk.
                    StreamBuffer fullBuffer = myStreamBuffer[bufferIndex];
                    fullBuffer.writePos = 0;
                    bufferManager.pendingBytes = fullBuffer.overflowBuffer;
                }
                StreamBuffer currentBuffer = myStreamBuffer[bufferIndex];
                // Only slots that hold data and are unlocked are offered for reading. Remove then
                // put keeps one entry per index.
                if (currentBuffer.offset != 0 && currentBuffer.lockState == 0) {
                    bufferManager.filledBuffers.remove(Integer.valueOf(bufferIndex));
                    bufferManager.filledBuffers.put(bufferIndex, myStreamBuffer[bufferIndex]);
                }
            }
        }

        int channelMode = mSXFIAudioMgr.volumeStep;
        int bufferDepthFormat = 4355;
        // The format is chosen from the configured channel mode and bit depth. Mono shares the
        // stereo codes because its data was widened above. 8-bit and 16-bit mono or stereo both
        // keep the default.
        if (channelMode == XFITRACK_NUM_CHANNELS_1 || channelMode == XFITRACK_NUM_CHANNELS_2) {
            int depth = mSXFIAudioMgr.volumeMin;
            if (depth != XFITRACK_BITDEPTH_8 && depth != XFITRACK_BITDEPTH_16
                    && (depth == XFITRACK_BITDEPTH_24_PACKED || depth == XFITRACK_BITDEPTH_24_UNPACKED)) {
                bufferDepthFormat = 978946;
            }
        } else if (channelMode == XFITRACK_NUM_CHANNELS_5D1) {
            int depth = mSXFIAudioMgr.volumeMin;
            if (depth == XFITRACK_BITDEPTH_8 || depth == XFITRACK_BITDEPTH_16) {
                bufferDepthFormat = 980240;
            }
        } else if (channelMode == XFITRACK_NUM_CHANNELS_7D1) {
            int depth = mSXFIAudioMgr.volumeMin;
            if (depth == XFITRACK_BITDEPTH_8 || depth == XFITRACK_BITDEPTH_16) {
                bufferDepthFormat = 980752;
            }
        }

        StreamBufferManager currentManager = mSXFIAudioMgr.settings;
        StreamBuffer filledBuffer = (StreamBuffer) currentManager.filledBuffers.get(mSXFIAudioMgr.currentLevel);
        int available;
        int lockState;
        byte[] trackBuffers;
        if (filledBuffer != null && (available = filledBuffer.offset) != 0 && (lockState = filledBuffer.lockState) == 0) {
            int chunkSize = currentManager.chunkSize;
            // The chunk passed to fillBuffer is always chunkSize bytes long. Positions past the
            // copied data stay zero.
            trackBuffers = new byte[chunkSize];
            if (available != 0 || lockState != 0) {
                int maxRead = Math.min(chunkSize, chunkSize);
                int toRead = Math.min(filledBuffer.offset, maxRead);
                int copied = 0;
                while (toRead > 0) {
                    int part = Math.min(toRead, filledBuffer.capacity - filledBuffer.pendingCount);
                    System.arraycopy(filledBuffer.buffer, filledBuffer.pendingCount, trackBuffers, copied, part);
                    copied += part;
                    toRead -= part;
                    // Reading stops at the end of the data array and wraps readPos to 0. The rest
                    // is left for a later read.
                    if ((filledBuffer.pendingCount += part) >= filledBuffer.capacity) {
                        filledBuffer.pendingCount = 0;
                        toRead = 0;
                    }
                }
                filledBuffer.offset -= copied;
            }
        } else {
            trackBuffers = null;
        }

        if (trackBuffers == null) {
            // No full chunk yet; wait for the buffer to be filled.
            SdkUtils.logTrackDetail("Waiting for buffer to be filled ....");

        } else if (!mSXFIAudioMgr.paused) {
            if (mSXFIAudioMgr.released) {
                // A flush was requested; drop this chunk.
                mSXFIAudioMgr.released = false;
                StreamBufferManager.reset(mSXFIAudioMgr.settings);
            } else if (!SXFIProcessLib.fillBuffer(mSXFIAudioMgr.currentLevel, bufferDepthFormat, trackBuffers, trackSamplingRate)) {
                SdkUtils.logError("BaseSXFITrack", "setupPipeline > LibXFi.bufferData index " + mSXFIAudioMgr.currentLevel + " failed");
                mSXFIAudioMgr.enabledFlag = 0;
                result = false;
            } else if (!SXFIProcessLib.queueBuffers(new int[]{mSXFIAudioMgr.currentLevel})) {
                SdkUtils.logError("BaseSXFITrack", "setupPipeline > LibXFi.sourceQueueBuffers index " + mSXFIAudioMgr.currentLevel + " failed");
                mSXFIAudioMgr.enabledFlag = 0;
                result = false;
            } else {
                SdkUtils.logTrackDetail(">>>> Queued buffers mBufferQueueIndex: " + mSXFIAudioMgr.currentLevel);

                // Level value in index mBufferQueueIndex is occupied (has buffer with valid data in that position)
                int[] levelValues = mSXFIAudioMgr.levelValues;
                // Marks the slot as queued and moves to the next one. currentLevel may now equal
                // maxLevel, which sends the next write into the wait loop.
                int queuedLevel = mSXFIAudioMgr.currentLevel;
                levelValues[queuedLevel] = 1;
                mSXFIAudioMgr.currentLevel = queuedLevel + 1;

                //Start playing right away if it is the first play operation to be queued.
                if (mSXFIAudioMgr.getState() == SXFITrack.PLAYSTATE_INITIALIZED) {
                    if (mSXFIAudioMgr.isLimited()) {
                        SdkUtils.logTrackDetail("SXFITrack - don't play first, queue more buffers");
                    } else {
                        SdkUtils.logTrack("play>");
                        if (mSXFIAudioMgr.enabledFlag == 2) {
                            SXFIProcessLib.playSource();
                        }
                        SdkUtils.logTrack("SXFITrack - 1st play");
                    }

                } else if (mSXFIAudioMgr.getState() != SXFITrack.PLAYSTATE_PLAYING && !mSXFIAudioMgr.paused) {
                    // Source is neither freshly initialized nor playing.
                    if (mSXFIAudioMgr.released) {
                        mSXFIAudioMgr.released = false;
                        // Drop everything queued so far.
                        SXFIProcessLib.stopSource();

                        int[] unqueuedCount = new int[]{-1};
                        // 4117: number of buffers queued on the source
                        SXFIProcessLib.getSourceInt(4117, unqueuedCount);
                        if (unqueuedCount[0] > 0) {
                            int[] unqueuedBufferIndices = new int[unqueuedCount[0]];
                            if (!SXFIProcessLib.unqueueBuffers(unqueuedCount[0], unqueuedBufferIndices)) {
                                SdkUtils.logError("BaseSXFITrack", "setupPipeline > LibXFi.sourceUnqueueBuffers failed");
                                mSXFIAudioMgr.enabledFlag = 0;
                                return result;
                            }
                            for (int i = 0; i < unqueuedCount[0]; i++) {
                                int unqueuedBufferIndex = unqueuedBufferIndices[i];
                                mSXFIAudioMgr.levelValues[unqueuedBufferIndex] = 0;
                            }
                        }
                        int tempLevel = (mSXFIAudioMgr.levelValues.length) - 1;
                        while (tempLevel >= 0) {
                            // Look for an empty level value, scanning from the end
                            if (mSXFIAudioMgr.levelValues[tempLevel] == 0) {
                                mSXFIAudioMgr.currentLevel = tempLevel;
                                // if the level value before the current level is occupied, break
                                if (tempLevel - 1 < 0 || mSXFIAudioMgr.levelValues[tempLevel - 1] == 1) {
                                    break;
                                }
                            }
                            tempLevel--;
                        }
                        StreamBufferManager.reset(mSXFIAudioMgr.settings);
                        return result;
                    }

                    if (mSXFIAudioMgr.isLimited()) {
                        SdkUtils.logTrackDetail("SXFITrack - don't play first, queue more buffers");
                    } else {
                        SdkUtils.logTrack("play>");
                        if (mSXFIAudioMgr.enabledFlag == 2) {
                            SXFIProcessLib.playSource();
                        }
                        SdkUtils.logTrack("SXFITrack - play from non-playing state");
                    }
                }
            }
        }
        return result;
    }

    @Keep
    public interface SXFIAudioBufferListener {
        /**
         * Call back method where it is triggered when there is an update to audio buffer
         *   True if audio buffer is received
         *  False if audio buffer stops receiving
         */
        void onReceivedUpdate(boolean isReceived);
    }
}
