package com.fennolor.sxfireadyhostsdk;

/** JNI wrapper of the device certificate parser. */
abstract class SXFICertParserLib {
    static {
        // If loading fails, the error is only logged, and later native calls throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("certparser_jni");
        } catch (UnsatisfiedLinkError e) {
            SdkUtils.logError("SXFICertParserLib", "Error (100).");
            e.printStackTrace();
        }
    }

    /** True when the certificate was issued for this product name and serial number. */
    public static native boolean isCertValid(byte[] certData, String productName, String serialNumber);
}
