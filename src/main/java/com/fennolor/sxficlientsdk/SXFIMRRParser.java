package com.fennolor.sxficlientsdk;

import android.util.Log;

import androidx.annotation.Keep;

/**
 * This class and APIs are for parsing R3 HPRR file.
 *
 */
@Keep
public class SXFIMRRParser {
    public static final String TAG = SXFIMRRParser.class.getSimpleName();

    static {
        // Runs once when the class is first used. If the library cannot load, the failure is only
        // logged and the class still loads, but each native call will then throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("mrrparser_jni");
        } catch (UnsatisfiedLinkError eUle) {
            Log.e(TAG, "Error (100).");
            eUle.printStackTrace();
        }
    }

    /**
     * The wrappers below always pass the full array length as dataSize.
     */
    public static native int getNumOfMRRIDs(byte[] hprrData, int dataSize, int[] outNum);

    public static native int enumMRRID(byte[] hprrData, int dataSize, String[] outHeadProfileIds,
                                        String[] outDates, String[] outDesc, int[] outMajorVer, int[] outMinVer);

    /**
     * Query the number of MRR R3 ProfileIDs supported in the .hprr file.
     *
     * @param hprrData The MRR R3 file content.
     * @param outNum   The number of head profiles in the HPRR file.
     * @return Status code:
     *         -1: no HPRR data given
     *         otherwise the result of the native parser
     */
    public static int getNumOfMHeadProfileIds(byte[] hprrData, int[] outNum) {
        // Returns -1 without calling native code when hprrData is null, so outNum is left
        // untouched.
        int status = -1;
        if (hprrData != null) {
            status = getNumOfMRRIDs(hprrData, hprrData.length, outNum);
        }
        return status;
    }

    /**
     * Enumerates the MRR R3 ProfileIds supported in the HPRR data.
     * Use getNumOfMHeadProfileIds to get the array size (outNum) before using this function.
     *
     * @param hprrData        The MRR R3 file content.
     * @param outProfileIds   The IDs of the head profiles in the HPRR file.
     * @param outDates        The dates of each head profile, in string format.
     * @param outDesc         The descriptions of each head profile.
     * @param outMajorVersion The major version of the MRR R3 files.
     * @param outMinorVersion The minor version of the MRR R3 files.
     * @return Status code:
     *         -1: no HPRR data given
     *         otherwise the result of the native parser
     */
    public static int enumHeadProfileIds(byte[] hprrData, String[] outProfileIds,
            String[] outDates, String[] outDesc, int[] outMajorVersion, int[] outMinorVersion) {
        // Each output array must hold at least the count from getNumOfMHeadProfileIds. Null
        // hprrData gives -1 and leaves the outputs untouched.
        int status = -1;
        if (hprrData != null) {
            status = enumMRRID(hprrData, hprrData.length, outProfileIds, outDates, outDesc,
                    outMajorVersion, outMinorVersion);
        }
        return status;
    }

}
