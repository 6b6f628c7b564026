package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * <h1>Main Class for audio processing in SXFI HOST SDK</h1>
 * <p>
 *     This class is the main class for audio processing in SXFI HOST SDK.
 *     It provides functionalities to initialize, control and process audio data.
 * </p>
 */
@Keep
public class SXFIProcess {
    private static final String TAG = "SXFIProcess";
    /**
     * Must stay volatile for the double-checked locking in getInstance(). Without it, another
     * thread could see a non-null reference to an instance that is not fully built.
     */
    private static volatile SXFIProcess sSXFIProcess = null;
    /**
     * A set, so each listener is held at most once. Register and unregister lock on this object.
     */
    private final HashSet<SXFIAudioBufferListener> mSXFIAudioBufferListener = new HashSet<>();
    static SXFIPermissionStatus sSXFIPermissionStatus = SXFIPermissionStatus.GRANTED;

    /**
     * Different process flags used in {@link SXFIProcess#processBuffer(byte[][], int, byte[][], int, int, OutputInfo)}
     * */
    @Keep
    public enum SXFIProcessFlags {
        /**
         * processBuffer takes a plain int, so these ids, not the ordinals, are the values a caller
         * passes as flags.
         */
        PROCESS_FLAG_NULL(0), /*!< NULL flag */
        PROCESS_FLAG_MATCH_NUM_FRAMES(1), /*!< Match number of frames flag */
        PROCESS_FLAG_END_OF_STREAM(2); /*!< End of stream flag */

        private int mId;

        SXFIProcessFlags(int id) {
            this.mId = id;
        }

        /**
         * Get id of this process flag
         *
         * @hide
         * */
        public int getId() {
            return mId;
        }
    }

    /**
     * Different Sample Format used in {@link SXFIProcess#start(int, SXFIChannelFormat, int, SXFISampleFormat, int, SXFISampleFormat)}
     * */
    @Keep
    public enum SXFISampleFormat {
        /**
         * start() maps these to codes, not ordinals. The low byte grows with sample width, and
         * 0x0100 is added for planar layouts, so S24I is 0x0002 and S24P is 0x0102. NULL has no
         * case and maps to 0.
         */
        SAMPLE_FORMAT_NULL,/*!< NULL Sample Format */
        SAMPLE_FORMAT_S16I, /*!< Sample format of short 16-bit integer */
        SAMPLE_FORMAT_S16P, /*!< Sample format of planar short 16-bit integer */
        SAMPLE_FORMAT_S24I, /*!< Sample format of short 24-bit integer */
        SAMPLE_FORMAT_S24P, /*!< Sample format of planar short 24-bit integer */
        SAMPLE_FORMAT_S32I, /*!< Sample format of short 32-bit integer */
        SAMPLE_FORMAT_S32P, /*!< Sample format of planar short 32-bit integer */
        SAMPLE_FORMAT_S64I, /*!< Sample format of 64-bit integer */
        SAMPLE_FORMAT_S64P, /*!< Sample format of planar 64-bit integer */
        SAMPLE_FORMAT_F32I, /*!< Sample format of 32-bit float */
        SAMPLE_FORMAT_F32P, /*!< Sample format of planar 32-bit float */
        SAMPLE_FORMAT_F64I, /*!< Sample format of 64-bit float */
        SAMPLE_FORMAT_F64P /*!< Sample format of planar 64-bit float */
    }

    /**
     * Channel format used in {@link SXFIProcess#start(int, SXFIChannelFormat, int, SXFISampleFormat, int, SXFISampleFormat)}
     * */
    @Keep
    public enum SXFIChannelFormat {
        /**
         * start() sends ordinal() to the native side. Reordering or inserting constants changes
         * the values the engine receives.
         */
        CHANNEL_FORMAT_NULL,/*!< NULL Channel format */
        CHANNEL_FORMAT_STEREO, /*!< Stereo channel format */
        CHANNEL_FORMAT_2CH_FOLDED, /*!< 2-channel Folded format */
        CHANNEL_FORMAT_5_1, /*!< 5.1 format */
        CHANNEL_FORMAT_7_1, /*!< 7.1 format */
        CHANNEL_FORMAT_5_1_2 /*!< 5.1.2 format */
    }

    /**
     * Different permission status
     * */
    @Keep
    public enum SXFIPermissionStatus {
        /**
         * Permission is granted
         * */
        GRANTED,

        /**
         * Permission is denied
         * */
        DENIED,

        /**
         * Invalid parameter is passed into function
         * */
        INVALID_PARAM
    }

    /**
     * Output information of {@link SXFIProcess#processBuffer(byte[][], int, byte[][], int, int, OutputInfo)}
     */
    @Keep
    public static class OutputInfo {
        /**
         * processBuffer writes only numFramesOutput. The other fields keep whatever the caller
         * left in them.
         */
        public int numBytesOutput = 0;
        public int numFramesOutput = 0;
        public int isDataPending = 0;
    }

    /**
     * Listener for audio buffer being received event notifications from SDK
     * */
    @Keep
    public interface SXFIAudioBufferListener {
        /**
         * Callback when the audio buffer is received
         *
         * @hide
         *
         * @param isReceived Whether audio buffer is received
         */
        void onReceivedUpdate(boolean isReceived);
    }

    /**
     * Rejects a second construction, for example through reflection, once the singleton exists.
     */
    private SXFIProcess() {
        if (sSXFIProcess != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Notify all registered {@link SXFIProcess.SXFIAudioBufferListener}
     *
     * @hide
     *
     * @param isReceived Whether audio buffer is received
     * */
    public void notifyAudioBufferReceivedUpdate(boolean isReceived) {
        // processBuffer calls this with true when it creates the buffer tracker thread, not on
        // every buffer.
        ArrayList<SXFIAudioBufferListener> listeners;
        synchronized (mSXFIAudioBufferListener) {
            listeners = new ArrayList<>(mSXFIAudioBufferListener);
        }
        for (SXFIAudioBufferListener listener : listeners) {
            listener.onReceivedUpdate(isReceived);
        }
    }

    /**
     * Get the singleton instance of SXFIProcess
     *
     * @return the singleton instance of SXFIProcess
     */
    public static SXFIProcess getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (sSXFIProcess == null) { //if there is no instance available... create new one
            synchronized (SXFIProcess.class) {
                if (sSXFIProcess == null) sSXFIProcess = new SXFIProcess();
            }
        }

        return sSXFIProcess;
    }

    /**
     * Start processing audio data for a new session
     *
     * @param sessionId session id of the session
     * @param channelFormat current channel format of input audio data
     * @param sampleRate current sample rate of input audio data
     * @param sampleFormat current sample format of input audio data
     * @param outputSampleRate target sample rate of output audio data
     * @param outputSampleFormat current sample format of output audio data
     * @return error code
     */
    public static int start(int sessionId,
                        SXFIChannelFormat channelFormat, int sampleRate, SXFISampleFormat sampleFormat,
                        int outputSampleRate, SXFISampleFormat outputSampleFormat) {
        int returnValue;
        int route_sample_rate = sampleRate;
        int sampleFormatInt = 0;

        // 100 means permission is granted. Any other code is returned to the caller unchanged, and
        // nothing is initialized.
        int permissionCode = SdkHostManager.getInstance().checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (900).");
            return permissionCode;
        }

        if (!SdkHostManager.initialized) {
            SdkHostManager.initialized = true;
        }

        // Only 44100 Hz input keeps its own rate as the route rate. Any other input rate uses
        // SdkHostManager.sampleRate, which activateAppConfig sets from the device output rate.
        // For example, 48000 Hz input on a 44100 Hz device routes at 44100.
        if (sampleRate == 44100) {
            SdkUtils.logCloudDebug(TAG, "Effective system sample rate set to input content sample rate");
            route_sample_rate = sampleRate;
        } else {
            route_sample_rate = SdkHostManager.sampleRate;
        }

        int channelFormatInt = channelFormat.ordinal();

        // A format with no case here, namely SAMPLE_FORMAT_NULL, leaves sampleFormatInt at 0.
        switch (sampleFormat) {
            case SAMPLE_FORMAT_S16I:
                sampleFormatInt = 0x0001;
                break;
            case SAMPLE_FORMAT_S16P:
                sampleFormatInt = 0x0101;
                break;
            case SAMPLE_FORMAT_S24I:
                sampleFormatInt = 0x0002;
                break;
            case SAMPLE_FORMAT_S24P:
                sampleFormatInt = 0x0102;
                break;
            case SAMPLE_FORMAT_S32I:
                sampleFormatInt = 0x0003;
                break;
            case SAMPLE_FORMAT_S32P:
                sampleFormatInt = 0x0103;
                break;
            case SAMPLE_FORMAT_S64I:
                sampleFormatInt = 0x0004;
                break;
            case SAMPLE_FORMAT_S64P:
                sampleFormatInt = 0x0104;
                break;
            case SAMPLE_FORMAT_F32I:
                sampleFormatInt = 0x0005;
                break;
            case SAMPLE_FORMAT_F32P:
                sampleFormatInt = 0x0105;
                break;
            case SAMPLE_FORMAT_F64I:
                sampleFormatInt = 0x0006;
                break;
            case SAMPLE_FORMAT_F64P:
                sampleFormatInt = 0x0106;
                break;
        }

        int outSampleFormatInt = 0;
        // The output format is coded as the input format above. SAMPLE_FORMAT_NULL, having no
        // case, keeps the input format code.
        outSampleFormatInt = sampleFormatInt;
        switch (outputSampleFormat) {
            case SAMPLE_FORMAT_S16I: outSampleFormatInt = 0x0001; break;
            case SAMPLE_FORMAT_S16P: outSampleFormatInt = 0x0101; break;
            case SAMPLE_FORMAT_S24I: outSampleFormatInt = 0x0002; break;
            case SAMPLE_FORMAT_S24P: outSampleFormatInt = 0x0102; break;
            case SAMPLE_FORMAT_S32I: outSampleFormatInt = 0x0003; break;
            case SAMPLE_FORMAT_S32P: outSampleFormatInt = 0x0103; break;
            case SAMPLE_FORMAT_S64I: outSampleFormatInt = 0x0004; break;
            case SAMPLE_FORMAT_S64P: outSampleFormatInt = 0x0104; break;
            case SAMPLE_FORMAT_F32I: outSampleFormatInt = 0x0005; break;
            case SAMPLE_FORMAT_F32P: outSampleFormatInt = 0x0105; break;
            case SAMPLE_FORMAT_F64I: outSampleFormatInt = 0x0006; break;
            case SAMPLE_FORMAT_F64P: outSampleFormatInt = 0x0106; break;
        }

        // The result is 21 only when the native library is not loaded, otherwise 0. The channel
        // format and all settings below are applied either way.
        returnValue = SXFIProcessLib.initEffects(sessionId, channelFormatInt, sampleRate, sampleFormatInt, outputSampleRate, outSampleFormatInt, route_sample_rate);
        EffectsManager.getInstance().setChannelFormat(route_sample_rate, sessionId, channelFormat);
        EffectsManager.getInstance().applyAllSettings();
        return returnValue;
    }

    /**
     * Reset library state
     *
     * @hide
     *
     * */
    public static void reset() {
    }

    /**
     * Process audio data with SXFI Engine
     *
     * @param src source data(input data)
     * @param srcOffset offset of input data
     * @param dst destination data(output data)
     * @param dstOffset offset of output data
     * @param flags process flags. See {@link SXFIProcessFlags}
     * @param outputInfo output information. See {@link OutputInfo}.
     * @return error code
     */
    public static int processBuffer(byte[][] src, int srcOffset, byte[][] dst, int dstOffset, int flags, OutputInfo outputInfo) {
        int err;
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        // Any code other than 100 is returned before any audio is touched.
        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (901).");
            return permissionCode;
        }

        int[] numBytesOutput = new int[1];
        // err is 21 when the native library is not loaded, otherwise the native result.
        err = SXFIProcessLib.processFrames(src, srcOffset, dst, dstOffset, flags, numBytesOutput);

        // Only the first call after the tracker is gone starts the HandlerThread and schedules the
        // worker 5000 ms later. Listeners are told true only at that point.
        if (appSessionState.handlerThread == null) {
            SdkUtils.logCloudDebug(TAG, "mAudioBufferTrackerRunnable> starting audio buffer tracker");
            appSessionState.handlerThread = new HandlerThread("AudioBufferTrackerThread");
            appSessionState.handlerThread.start();
            appSessionState.handler = new Handler(appSessionState.handlerThread.getLooper());
            appSessionState.handler.postDelayed(appSessionState.worker, 5000);

            SXFIProcess.getInstance().notifyAudioBufferReceivedUpdate(true);
        }

        // Refreshed on every call that passes the permission check, even when processing returned
        // an error.
        appSessionState.lastSeenTime = System.currentTimeMillis();

        // outputInfo must be non-null. It is only touched after the permission check passes.
        outputInfo.numFramesOutput = numBytesOutput[0];

        return err;
    }

    /**
     * Register a listener for audio buffer received event changes
     *
     * @param listener a listener to register
     */
    public void registerSXFIAudioBufferListener(SXFIAudioBufferListener listener) {
        // The contains check exists only to log duplicates. The set would ignore a duplicate add
        // anyway.
        synchronized (mSXFIAudioBufferListener) {
                if (!mSXFIAudioBufferListener.contains(listener)) {
                    mSXFIAudioBufferListener.add(listener);
                } else {
                    SdkUtils.logError(TAG, "registerSXFIAudioBufferListener> client is already registered before.");
                }
        }
    }

    /**
     * Unregister a listener for audio buffer received event changes
     *
     * @param listener a listener to unregister
     */
    public void unregisterSXFIAudioBufferListener(SXFIAudioBufferListener listener) {
        // Unregistering an unknown listener only logs. The set stays unchanged.
        synchronized (mSXFIAudioBufferListener) {
            if (!mSXFIAudioBufferListener.contains(listener)) {
                SdkUtils.logError(TAG, "unregisterSXFIAudioBufferListener> Clients is never registered.");
            } else {
                mSXFIAudioBufferListener.remove(listener);
            }
        }
    }

    /**
     * Activate the library with application configuration
     *
     * @param context the current context
     */
    public void activateAppConfig(Context context) {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        // On failure, neither the context nor the device sample rate is recorded, so start() falls
        // back to whatever SdkHostManager.sampleRate already holds.
        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (902).");
            return;
        }

        appSessionState.context = context;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // getProperty can return null when the property is not available. Integer.parseInt then
        // throws NumberFormatException.
        String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        SdkHostManager.sampleRate = Integer.parseInt(sampleRateStr);

        EffectsManager effectsManager = EffectsManager.getInstance();
        // EffectsManager gets the application context, while SdkHostManager keeps the context as
        // passed.
        effectsManager.initialize(context.getApplicationContext());

        LicensingMgr licensingMgr = LicensingMgr.getInstance();
        LicensingMgr localCacheStore = new LicensingMgr(1);
        licensingMgr.activateLicense(context, SdkUtils.cachedToken, SdkUtils.cachedRegionCode, localCacheStore);
    }

    /**
     * Log the sxfi effects state
     *
     * @hide
     */
    public void checkSXFIEffectsState() {
        EffectsManager.getInstance().logEffectsState();
    }

    /**
     * @hide
     * @throws CloneNotSupportedException unsupported exception for clone()
     * */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Blocks copies of the singleton.
        throw new CloneNotSupportedException();
    }

    /**
     * Resolve to the singleton instance
     *
     * @hide
     * */
    public SXFIProcess readResolve() {
        // Hands back the shared instance rather than this.
        return getInstance();
    }

    /**
     * Enable or disable the audio effects processing
     *
     * @param enabled whether to enable the audio effects processing
     *
     * @return error code and permission check status
     */
    public int enableSXFI(boolean enabled) {
        int err = 0;
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (909).");
            return permissionCode;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        // Error 6 is the only code treated as failure. Any other result, including -1 when the
        // library is not loaded, still updates the cached flag.
        err = SXFIProcessLib.setParamInt(917504, enabled ? 1 : 0);

        if (err != 6) {
            effectsManager.surroundEnabled = enabled;
        } else {
            SdkUtils.logError("EffectsManager", "Error (109).");
        }

        // Called whatever the native call returned.
        effectsManager.setXFiEnabled(enabled);

        int afcEqValue;
        // The AFC EQ is on only when SXFI is enabled and the preset is not bypassed. Enabled and
        // bypassed gives 0, enabled and not bypassed gives 1.
        if (enabled && !effectsManager.isBypassed) {
            afcEqValue = 1;
        } else {
            afcEqValue = 0;
        }

        if (SXFIProcessLib.setParamInt(919552, afcEqValue) != 6) {
            effectsManager.afcEqEnabled = afcEqValue != 0;
        } else {
            SdkUtils.logError("EffectsManager", "Error (119).");
        }

        // The user's choice is persisted only on a clean 0 result, and only after
        // activateAppConfig has stored a context.
        if (err == 0) {
            if (appSessionState.context != null) {
                LocalCacheStore.getInstance().putSXFIOffUserTriggered(appSessionState.context, enabled);
            }
        }
        return err;
    }

    /**
     * Enable or disable GEQ processing
     *
     * @param enabled whether to enable GEQ processing
     * @return error code and permission check status
     */
    public int enableGEQ(boolean enabled) {
        int err = 0;
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (903).");
            return permissionCode;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        // Same failure rule as enableSXFI: only error 6 leaves geqEnabled unchanged.
        err = SXFIProcessLib.setParamInt(917515, enabled ? 1 : 0);
        if (err != 6) {
            effectsManager.geqEnabled = enabled;
        } else {
            SdkUtils.logError("EffectsManager", "Error (110).");
        }
        return err;
    }

    /**
     * Set GEQ gain for one band
     *
     * @param bandNum band number
     * @param bandGain band gain
     * @return error code and permission check status
     */
    public int setGEQGain(int bandNum, float bandGain) {
        int err = 0;
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (906).");
            return permissionCode;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        err = effectsManager.setBandGain(bandNum, bandGain);
        return err;
    }

    /**
     * Get the SXFI status
     *
     * @return SXFI status
     */
    public boolean isSXFIEnabled() {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (910).");
            return false;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.xFiEnabled;
    }

    /**
     * Get the status of GEQ
     *
     * @return GEQ enablement status
     */
    public boolean isGEQEnabled() {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (904).");
            return false;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.geqEnabled;
    }

    /**
     * Get the number of GEQ bands
     *
     * @return number of GEQ bands
     */
    public int getGEQBandNum() {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (905).");
            // -1 signals a failed permission check, since a band count is never negative.
            return -1;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.getGEQBandNum();
    }

    /**
     * Get the gain of a specified GEQ band
     *
     * @param bandNum GEQ band number
     * @return GEQ band gain
     */
    public float getGEQGain(int bandNum) {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (907).");
            // On permission failure, the permission code itself is returned as a float.
            return permissionCode;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        // bandNum must be a valid index into bandGains, or ArrayIndexOutOfBoundsException is
        // thrown.
        return effectsManager.bandGains[bandNum];
    }

    /**
     * Get the gain of all GEQ bands
     *
     * @return GEQ bands gain
     */
    public float[] getGEQAllGains() {
        int permissionCode;
        SdkHostManager appSessionState = SdkHostManager.getInstance();

        permissionCode = appSessionState.checkPermissionCode();
        if (permissionCode != 100) {
            SdkUtils.logError(TAG, "Error. AppAPI (908).");
            return null;
        }

        EffectsManager effectsManager = EffectsManager.getInstance();
        // Returns EffectsManager's own array, so writes by the caller change its stored gains.
        return effectsManager.bandGains;
   }

    /**
     * Set SXFI-Ready+ mode of the library with preset
     *
     * @param isPlus whether to setting up SXFI-Ready+
     * @param isBypassed if is configuring SXFI-Ready+, it represents whether the speaker preset is bypassed
     * @param isSXFI if is configuring SXFI-Ready+ with a bypassed preset, the SXFI enablement to apply
     */
     public void setSXFIReadyPlusMode(boolean isPlus, boolean isBypassed, boolean isSXFI) {
        // Does nothing unless isPlus. Otherwise it always turns the AFC EQ off first. A bypassed
        // preset then sets SXFI to isSXFI, and a non-bypassed preset forces SXFI off.
        EffectsManager effectsManager = EffectsManager.getInstance();
        if (!isPlus) return;
        effectsManager.isBypassed = isBypassed;

        if (SXFIProcessLib.setParamInt(919552, 0) != 6) {
            effectsManager.afcEqEnabled = false;
        } else {
            SdkUtils.logError("EffectsManager", "Error (119).");
        }

        if (effectsManager.isBypassed) {
            if (SXFIProcessLib.setParamInt(917504, isSXFI ? 1 : 0) != 6) {
                effectsManager.surroundEnabled = isSXFI;
            } else {
                SdkUtils.logError("EffectsManager", "Error (109).");
            }
            // Called whatever the native call returned, matching enableSXFI.
            effectsManager.setXFiEnabled(isSXFI);
            return;
        }

        if (SXFIProcessLib.setParamInt(917504, 0) != 6) {
            effectsManager.surroundEnabled = false;
        } else {
            SdkUtils.logError("EffectsManager", "Error (109).");
        }
        effectsManager.setXFiEnabled(false);
     }

    /**
     * Get the SXFI-Ready+ mode of the library
     *
     * @return whether the speaker preset is bypassed
     */
     public boolean getSXFIReadyPlusMode() {
        EffectsManager effectsManager = EffectsManager.getInstance();
        return effectsManager.isBypassed;
     }
}
