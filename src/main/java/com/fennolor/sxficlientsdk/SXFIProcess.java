/*
 * Exposes audio-effect controls through a process-wide singleton that forwards to the shared
 * effects manager and core objects. activateAppConfig stores the context in the core, initialises
 * the effects manager and starts a config load, so it has to run before enableSXFI can save its
 * preference. Each public method first requires the core instance to be non-null and otherwise
 * throws NullPointerException. The graphic-EQ calls read and write the effects manager's gains and
 * flag, while initialize and processBuffer only check the core.
 */
package com.fennolor.sxficlientsdk;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import h0.ConcurrentSetFactory;

import java.util.Objects;

import n.ConfigLoader;
import n.EffectsManager;
import n.PrefsManager;
import n.ProcessCallback;
import n.SxfiCore;

@Keep
public class SXFIProcess {

    public static volatile SXFIProcess sSXFIProcess;

    /**
     * Throws once an instance exists, so a direct or reflective construction after getInstance has
     * run fails.
     */
    public SXFIProcess() {
        if (sSXFIProcess != null) {
            throw new RuntimeException("Use getInstance() method to get the singleton instance.");
        }
    }

    /**
     * Double-checked locking: the volatile field makes the finished instance visible to other
     * threads, and the lock lets only one thread create it when several race on the first call.
     */
    public static SXFIProcess getInstance() {
        if (sSXFIProcess == null) {
            synchronized (SXFIProcess.class) {
                if (sSXFIProcess == null) {
                    sSXFIProcess = new SXFIProcess();
                }
            }
        }
        return sSXFIProcess;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public SXFIProcess readResolve() {
        return getInstance();
    }

    @Keep
    public enum SXFISampleFormat {
        SAMPLE_FORMAT_NULL,
        SAMPLE_FORMAT_S16I, /**< Signed 16-bit integers, interleaved */
        SAMPLE_FORMAT_S16P, /**< Signed 16-bit integers, planar */
        SAMPLE_FORMAT_S24I,
        SAMPLE_FORMAT_S24P,
        SAMPLE_FORMAT_S32I, /**< Signed 32-bit integers, interleaved */
        SAMPLE_FORMAT_S32P, /**< Signed 32-bit integers, planar */
        SAMPLE_FORMAT_S64I,
        SAMPLE_FORMAT_S64P,
        SAMPLE_FORMAT_F32I, /**< Floats, interleaved */
        SAMPLE_FORMAT_F32P, /**< Floats, planar */
        SAMPLE_FORMAT_F64I, /**< Floats 64-bits, interleaved */
        SAMPLE_FORMAT_F64P, /**< Floats 64-bits, planar */
    }

    @Keep
    public enum SXFIChannelFormat {
        CHANNEL_FORMAT_NULL,
        CHANNEL_FORMAT_STEREO,
        CHANNEL_FORMAT_2CH_FOLDED, /**< 2 channel folded */
        CHANNEL_FORMAT_5_1,
        CHANNEL_FORMAT_7_1,
        CHANNEL_FORMAT_5_1_2,
    }

    /**
     * Output information of SXFIProcess
     */
    @Keep
    public static class OutputInfo {
        /**
         * number of valid bytes along each channels in the output buffer
         */
        public int numBytesOutput = 0;
        /**
         * number of valid frames in output buffer returned by processBuffer
         */
        public int numFramesOutput = 0;
        /**
         * indicates whether remaining data is pending for processing or not.
         */
        public int isDataPending = 0;

    }

    public float[] getGEQAllGains() {
        Objects.requireNonNull(SxfiCore.getInstance());
        return EffectsManager.getInstance().geqGains;
    }

    public float getGEQGain(int freqBand) {
        Objects.requireNonNull(SxfiCore.getInstance());
        // freqBand indexes the gains array directly, so a band outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        return EffectsManager.getInstance().geqGains[freqBand];
    }

    public int setGEQGain(int freqBand, float gainDB) {
        Objects.requireNonNull(SxfiCore.getInstance());
        return EffectsManager.getInstance().setGEQGain(freqBand, gainDB);
    }

    public int getGEQBandNum() {
        Objects.requireNonNull(SxfiCore.getInstance());
        Objects.requireNonNull(EffectsManager.getInstance());
        // The band count is the constant 10; the effects manager is only checked for null, not
        // consulted.
        return 10;
    }

    // Buffer processing is not done here; a fixed status code is returned.
    public static int processBuffer (byte[][] inChannelBuffer, int numBytesInput, byte[][] outChannelBuffer,
                                        int numFramesInput, int numFramesPerBuffer, OutputInfo outputInfo) {
        Objects.requireNonNull(SxfiCore.getInstance());
        return 6;
    }

    /**
     * Must run before enableSXFI can save its preference; the effects manager gets the application
     * context, not the one passed in.
     */
    public void activateAppConfig(final Context context) {
        SxfiCore.getInstance().context = context;
        // If the sample-rate property is missing or not numeric, parseInt throws and the
        // effects-manager setup and config load below never run.
        Integer.parseInt(((AudioManager) context.getSystemService(
                            Context.AUDIO_SERVICE))
                            .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
        EffectsManager.getInstance().init(context.getApplicationContext());
        ConfigLoader.getInstance().load(context,
                ConcurrentSetFactory.configId,
                ConcurrentSetFactory.configKey,
                new ProcessCallback(null));
    }

    // Initialization is not done here; a fixed status code is returned.
    public static int initialize(int inputSampleRate, SXFIChannelFormat inputChFmt,
                                int numInputChannels, SXFISampleFormat inputSampleFmt,
                                int numFramesPerBuffer, SXFISampleFormat outputSampleFmt) {
        Objects.requireNonNull(SxfiCore.getInstance());
        return 6;
    }

    public boolean isGEQEnabled() {
        Objects.requireNonNull(SxfiCore.getInstance());
        return EffectsManager.getInstance().geqEnabled;
    }

    public int enableGEQ(boolean enable) {
        Objects.requireNonNull(SxfiCore.getInstance());
        return EffectsManager.getInstance().enableGEQ(enable);
    }

    public boolean isSXFIEnabled() {
        Objects.requireNonNull(SxfiCore.getInstance());
        EffectsManager effectsManager = EffectsManager.getInstance();
        // Reports enabled only when the enabled, supported and ready flags are all true, so a
        // requested enable can still read false here.
        return effectsManager.sxfiEnabled && effectsManager.sxfiSupported && effectsManager.sxfiReady;
    }

    public int enableSXFI(boolean enable) {
        SxfiCore sxfiCore = SxfiCore.getInstance();
        Objects.requireNonNull(sxfiCore);
        EffectsManager effectsManager = EffectsManager.getInstance();
        int oldError = effectsManager.setSXFIEnabled(enable);
        // The processing and state updates run with the requested value even when setSXFIEnabled
        // returned a non-zero code.
        effectsManager.updateSXFIProcessing(enable);
        effectsManager.updateSXFIState(enable);

        // The choice is saved only on a zero result and once activateAppConfig has stored a
        // context; apply writes it asynchronously.
        if (oldError == 0 && sxfiCore.context != null) {
            PrefsManager.getInstance()
                        .getPreferences(sxfiCore.context)
                        .edit()
                        .putBoolean("LibSXFIOEM_CachedSXFIOffUserTriggered", enable)
                        .apply();
        }

        return oldError;
    }
}
