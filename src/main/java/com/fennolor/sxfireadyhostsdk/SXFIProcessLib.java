/*
 * Wraps the native xfi_jni library in static methods that each check a load flag and return a
 * fixed fallback when loading failed. The flag is computed once, when the class is initialized,
 * and never changes afterwards. SXFIProcess drives the audio path through initEffects,
 * processFrames and setParamInt, and every other method is a thin pass-through to a matching
 * native function. Int wrappers pass the native code back unchanged. Boolean wrappers report true
 * only for a native 0. The source and buffer wrappers always address source index 0.
 */
package com.fennolor.sxfireadyhostsdk;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import androidx.annotation.Keep;

class SXFIProcessLib {
    private static final String TAG = "SXFIProcessLib";

    /**
     * True only when both System.loadLibrary and sxfi_process_setup finished without an
     * UnsatisfiedLinkError.
     */
    public static final boolean libraryLoaded;
    static {
        // The result goes into a local first because Java will not let a static final be assigned
        // in both a try block and its catch block.
        boolean loaded = false;
        try
        {
            System.loadLibrary("xfi_jni");

            // Setup runs right after the load and before any wrapper can be called. If setup
            // throws an UnsatisfiedLinkError, the library counts as not loaded even though it was
            // found.
            sxfi_process_setup();
            loaded = true;
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            // Only UnsatisfiedLinkError is caught. Any other error thrown while loading escapes
            // the static block and makes class initialization fail.
            SdkUtils.logError(TAG, "Error (100).");
            e.printStackTrace();
        }
        libraryLoaded = loaded;
    }

    // C Functions for Process
    static public int getLicenseStatus()
    {
        // Returns 1 when the library is absent.
        int err = libraryLoaded ? sxfi_process_getLicenseStatus() : 1;
        return err;
    }

    static public int setParamFloat(final int pid, final float val)
    {
        // Setters return -1 when the library is absent and the native code otherwise.
        int err = libraryLoaded ? sxfi_process_directSetParamf(pid, val) : -1;
        return err;
    }

    static public int setParamInt(final int pid, final int val)
    {
        int err = libraryLoaded ? sxfi_process_directSetParami(pid, val) : -1;
        return err;
    }

    /**
     * The six arguments go to the native init in the order received, and a fixed overwrite flag is
     * appended.
     */
    static public int initEffects(int sessionId,
                        int channelFormat, int sampleRate, int sampleFormat,
                        int numSamplesPerProcess,
                        int inSampleFormat,
                        int outputSampleRate)
    {
        final int overwrite_outSampleFormat = 1;

        // The native init is declared void, so err stays 0 when loaded. It is 21 only when the
        // library is absent, which is the same code processFrames uses.
        int err = 0;
        if (libraryLoaded) {
            sxfi_process_directInitFX(sessionId,
                    channelFormat, sampleRate, sampleFormat,
                    numSamplesPerProcess,
                    inSampleFormat,
                    outputSampleRate,
                    overwrite_outSampleFormat);
        } else {
            err = 21;
        }
        return err;
    }

    /**
     * Returns -1 when the library is absent, as the parameter setters do.
     */
    static public int setData(int pid, byte[] data, int size)
    {
        int err = libraryLoaded ? sxfi_process_directSetData(pid, data, size) : -1;
        return err;
    }

    // Process functions
    static public int activateEngine(Context context, String clientId, String licView, byte[] challengeBytes)
    {
        int err = 0;
        if (libraryLoaded) {
            try {
                // Sets a process environment variable to licView, overwriting any earlier value,
                // before the engine is activated. An ErrnoException is only printed, and
                // activation still goes ahead.
                Os.setenv("com.fennolor.sxfisoftware.license.manufacturer", licView, true);
            } catch (ErrnoException e) {
                e.printStackTrace();
            }

            // The native activation result is returned. When the library is absent the result is
            // 1.
            err = sxfi_process_activateSXFIEngine(context, clientId, challengeBytes);
        } else {
            err = 1;
        }
        return err;
    }

    /**
     * numProcessedBytes must hold at least one element for the native side to fill.
     * SXFIProcess.processBuffer copies element 0 into OutputInfo.numFramesOutput.
     */
    static public int processFrames(byte src[][],
                                    int srcOffset,
                                    byte dst[][],
                                    int dstOffset,
                                    int flags,
                                    int[] numProcessedBytes)
    {
        int err = 0;
        if (libraryLoaded) {
            // The native return value is passed on as err.
            err = sxfi_process_directProcessFrames(src, srcOffset, dst, dstOffset, flags, numProcessedBytes);
        } else {
            err = 21;
        }
        return err;
    }

    /**
     * When the library is absent, values is left exactly as the caller passed it.
     */
    static public void getSourceInt(int param, int[] values)
    {
        if (libraryLoaded) {
            final int source = 0;
            sxfi_process_getSourcei(source, param, values);
        }

        return;
    }

    static public boolean allocBuffers(int size)
    {
        // This boolean wrapper, like the ones below it, turns a native 0 into true. Any other
        // native code, or a missing library, gives false.
        boolean ret = libraryLoaded ? sxfi_process_genBuffers(size) == 0 : false;
        return ret;
    }

    static public boolean fillBuffer(int p1, int p2, byte[] p3, int p4)
    {
        boolean ret = libraryLoaded ? sxfi_process_bufferData(p1, p2, p3, p4) == 0 : false;
        return ret;
    }

    static public boolean queueBuffers(int[] buffers)
    {
        boolean ret = false;
        if (libraryLoaded) {
            final int sourceIndex = 0;
            // The count is fixed at 1 whatever the length of buffers. unqueueBuffers, by contrast,
            // takes its count from the caller.
            final int size = 1;
            ret = sxfi_process_sourceQueueBuffers(sourceIndex, size, buffers) == 0;
        }
        return ret;
    }

    static public boolean createContext(int[] p1, int[] p2)
    {
        boolean ret = libraryLoaded ? sxfi_process_createContext(p1, p2) == 0 : false;
        return ret;
    }

    static public byte[] acceptChallenge(byte[] challengeBytes)
    {
        // Returns null when the library is absent, so callers must handle a null response.
        byte[] response = null;
        if (libraryLoaded) {
            response = sxfi_process_acceptSXFIChallenge(challengeBytes);
        }
        return response;
    }

    static public void cleanup()
    {
        if (libraryLoaded) {
            sxfi_process_cleanup();
        }
        return;
    }

    static public boolean unqueueBuffers(int size, int[] buffers)
    {
        boolean ret = false;
        if (libraryLoaded) {
            final int sourceIndex = 0;
            ret = sxfi_process_sourceUnqueueBuffers(sourceIndex, size, buffers) == 0;
        }
        return ret;
    }

    static public void deleteBuffers()
    {
        if (libraryLoaded) {
            sxfi_process_deleteBuffers();
        }
        return;
    }

    static public void deleteSources()
    {
        if (libraryLoaded) {
            sxfi_process_deleteSources();
        }
        return;
    }

    static public boolean genSources()
    {
        boolean ret = false;
        if (libraryLoaded) {
            int size = 1;
            ret = sxfi_process_genSources(size) == 0;
        }
        return ret;
    }

    static public boolean hasNoError()
    {
        boolean ret = libraryLoaded ? sxfi_process_getError() == 0 : false;
        return ret;
    }

    static public boolean makeContextCurrent()
    {
        boolean ret = libraryLoaded ? sxfi_process_makeContextCurrent() == 0 : false;
        return ret;
    }

    static public boolean openDevice()
    {
        // Passes null as the device argument.
        boolean ret = libraryLoaded ? sxfi_process_openDevice(null) == 0 : false;
        return ret;
    }

    static public void pauseSource()
    {
        if (libraryLoaded) {
            // Pause, play and stop all act on source index 0.
            sxfi_process_sourcePause(0);
        }
        return;
    }

    static public void playSource()
    {
        if (libraryLoaded) {
            sxfi_process_sourcePlay(0);
        }
        return;
    }

    static public void stopSource()
    {
        if (libraryLoaded) {
            sxfi_process_sourceStop(0);
        }
        return;
    }

    static public void clearSourceBuffer()
    {
        if (libraryLoaded) {
            // Calls sxfi_process_sourcei on source 0 with the named parameter and 0 for both of
            // its last two arguments.
            final int AL_BUFFER = 0x1009;
            sxfi_process_sourcei(0, AL_BUFFER, 0, 0);
        }
        return;
    }

    static private native int sxfi_process_getLicenseStatus();
    static private native int sxfi_process_activateSXFIEngine(Context context, String clientId, byte[] challengeBytes);
    @Keep
    static private native int sxfi_process_checkLic(String coreFp, String version, String env, String licFp);

    @Keep
    static private native int sxfi_process_eax2GetListenerf(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_eax2GetListeneri(int p1, int[] p2);
    @Keep
    static private native int sxfi_process_eax2Listenerf(int p1, float p2);
    @Keep
    static private native int sxfi_process_eax2Listeneri(int p1, int p2);
    @Keep
    static private native int sxfi_process_getListener3f(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_getListenerfv(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_getListeneri(int p1, int[] p2);
    @Keep
    static private native int sxfi_process_getSource3f(int p1, int p2, float[] p3);
    @Keep
    static private native int sxfi_process_listener3f(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_listenerfv(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_listeneri(int p1, int p2);
    @Keep
    static private native int sxfi_process_source3f(int p1, int p2, float[] p3);
    @Keep
    static private native int sxfi_process_sourceData(int p1, int p2, byte[] p3, int p4);
    @Keep
    static private native int sxfi_process_sourcePausev(int[] p1);
    @Keep
    static private native int sxfi_process_sourcePlayv(int[] p1);
    @Keep
    static private native int sxfi_process_sourceQueueBuffers(int p1, int p2, int[] p3);
    @Keep
    static private native int sxfi_process_sourceStopv(int[] p1);
    @Keep
    static private native int sxfi_process_sourceUnqueueBuffers(int p1, int p2, int[] p3);
    @Keep
    static private native int sxfi_process_directGetParamf(int p1, float[] p2);
    @Keep
    static private native int sxfi_process_sourcef(int p1, int p2, float p3);
    @Keep
    static private native int sxfi_process_sourcei(int p1, int p2, int p3, int p4);

    @Keep
    static private native int sxfi_process_directProcessBytes(byte src[][],
                                                              int srcOffset,
                                                              byte dst[][],
                                                              int dstOffset,
                                                              int flags,
                                                              int[] numProcessedBytes);

    static private native int sxfi_process_directProcessFrames(byte src[][],
                                                               int srcOffset,
                                                               byte dst[][],
                                                               int dstOffset,
                                                               int flags,
                                                               int[] numProcessedBytes);

    static private native int sxfi_process_directSetParamf(final int pid, final float val);
    static private native int sxfi_process_directSetParami(final int pid, final int val);
    static private native void sxfi_process_directInitFX(int sessionId,
                                                         int channelFormat,
                                                         int sampleRate,
                                                         int sampleFormat,
                                                         int numSamplesPerProcess,
                                                         int sampleFormat2,
                                                         int outputSampleRate,
                                                         int overwrite_outSampleFormat);

    static private native int sxfi_process_directSetData(int p1, byte[] p2, int p3);

    @Keep
    static private native int sxfi_process_bufferData(int p1, int p2, byte[] p3, int p4);
    @Keep
    static private native int sxfi_process_createContext(int[] p1, int[] p2);
    @Keep
    static private native int sxfi_process_cleanup();
    @Keep
    static private native int sxfi_process_deleteBuffers();
    @Keep
    static private native int sxfi_process_deleteSources();
    @Keep
    static private native int sxfi_process_genBuffers(int p1);
    @Keep
    static private native int sxfi_process_genSources(int p1);

    @Keep
    static private native int sxfi_process_getSourcei(int p1, int p2, int[] p3);
    @Keep
    static private native int sxfi_process_makeContextCurrent();
    @Keep
    static private native int sxfi_process_openDevice(byte[] p1);
    @Keep
    static private native int sxfi_process_sourcePause(int p1);
    @Keep
    static private native int sxfi_process_sourcePlay(int p1);
    @Keep
    static private native int sxfi_process_sourceStop(int p1);

    private static native int sxfi_process_getError();
    private static native int sxfi_process_setup();

    private static native byte[] sxfi_process_acceptSXFIChallenge(byte[] challengeBytes);

}
