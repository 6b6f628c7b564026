/*
 * Loads its native library on first use and offers static wrappers over calls that take a file
 * path. They count ids, enumerate them with types, codecs, sample rates and channels, and look one
 * up. Arrays are passed by reference, so whatever native code writes into them is visible to the
 * caller after return.
 */
package com.fennolor.xfial;

import android.util.Log;

public class MRRParser {
    
    //==============================================================TAG
    public static final String MRR_PARSER_TAG = "MRRParser";
    
    //==============================================================
    static {
        // On load failure only a log is written, and native calls made afterwards throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("mrrparser_jni");
            
        } catch (UnsatisfiedLinkError e) {
            Log.e(MRR_PARSER_TAG, "MRRParser> Failed to load library.");
            e.printStackTrace();
        }
    }    
        //==============================================================
    /**
     * Native methods
     */
    public static native int mRRParser_getNumOfMRRIDs(String path, int[] _numOfID);
    public static native int mRRParser_enumMRRID(String path, String[] _ids, String[] types, String[] codecs, int[] sampleRates, int[] channels);
    public static native String mRRParser_getRRID(String path, int rrid, int sampleRate, int[] result);
    
    public static int getNumOfMHeadProfileIds(String path, int[] _numOfID) {
        return mRRParser_getNumOfMRRIDs(path, _numOfID);
    }
    
    public static int enumHeadProfileIds(String path, String[] _ids, String[] types, String[] codecs, int[] sampleRates, int[] channels) {
        return mRRParser_enumMRRID(path, _ids, types, codecs, sampleRates, channels);
    }
    
    public static String getRRIDFromMRR(String path, int samplerate, int channel, int[] result) {
        return mRRParser_getRRID(path, samplerate, channel, result);
    }
    
}
