/*
 * Reads head profile buffers through native code: callers pass arrays that the native calls fill
 * in, one call giving counts and the other giving data types, names, durations and sizes. Native
 * return codes are discarded, so results reach the caller only through those arrays.
 */
package com.fennolor.sxfireadyhostsdk;

abstract class SXFIHeadProfileParserLib {
    private static native int sxfi_headprofile_parser_getNumOfModeChan(byte[] buffer, int length, int [] numOfMode);
    private static native int sxfi_headprofile_parser_enumModeChanIDs(byte[] buffer, int length,
                                                       String[] dataType, String[] chanName, String[] chanDurName,  int []modeDuration, int [] modeSize);
    static {
        try {
            System.loadLibrary("mrrparser_jni");
        } catch(UnsatisfiedLinkError e) {
            SdkUtils.logError("SXFIHeadProfileParserLib", "Error (100).");
            e.printStackTrace();
        }
    }

    public static void getNumOfModeChan(byte[] buffer, int[] numOfChan) {
        // A null buffer skips the native call and leaves the caller's arrays untouched; otherwise
        // the buffer's full length is passed.
        if (buffer != null) {
            sxfi_headprofile_parser_getNumOfModeChan(buffer, buffer.length, numOfChan);
        }
    }

    public static void enumModeChanIDs(byte[] buffer, String[] dataType, String[] modeNames, String[] channelNames,  int []channelDurations, int []channelSize) {
        if (buffer != null) {
            sxfi_headprofile_parser_enumModeChanIDs(buffer, buffer.length, dataType, modeNames, channelNames, channelDurations, channelSize);
        }
    }
}
