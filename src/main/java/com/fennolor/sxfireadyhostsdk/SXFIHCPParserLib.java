/*
 * Static wrappers over the native parser library: the library loads once when the class is first
 * used, and each wrapper forwards its arguments to one native call. Init and deinit report a
 * nonzero native result only through the error log.
 */
package com.fennolor.sxfireadyhostsdk;

import androidx.annotation.Keep;

class SXFIHCPParserLib {
    private static native int sxfi_hcp_parser_init(byte[] data, String key, String param, String cryptoFlag);
    private static native int sxfi_hcp_parser_deInit();
    private static native byte[] sxfi_hcp_parser_getDataByType(String dataType, String chanType, int fileIndex);
    @Keep
    private static native String sxfi_hcp_parser_getFileId();
    @Keep
    private static native byte[] sxfi_hcp_parser_setEncContentKey(byte[] key, String param);
    private static native String[] sxfi_hcp_parser_enumType();

    static {
        // A failed load is logged and swallowed, so the class still loads and later native calls
        // throw UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("hpcompparser_jni");
        } catch(UnsatisfiedLinkError e) {
            SdkUtils.logError("SXFIHCPParserLib", "Error (100).");
            e.printStackTrace();
        }
    }

    public static void initParser(byte[] data, String key, String param, String cryptoFlag) {
        if (sxfi_hcp_parser_init(data, key, param, cryptoFlag) != 0) {
            SdkUtils.logError("SXFIHCPParserLib", "Error (101).");
        }
    }
    public static void deInit() {
        if (sxfi_hcp_parser_deInit() != 0) {
            SdkUtils.logError("SXFIHCPParserLib", "Error (102).");
        }
    }
    public static byte[] getDataByType(String dataType, int fileIndex) {
        // The channel type is fixed to "S1" here, so callers choose only the data type and file
        // index.
        return sxfi_hcp_parser_getDataByType(dataType,"S1",fileIndex);
    }
    public static byte[] setEncContentKey(String param, byte[] key) {
        // Arguments are reordered to the native signature, key before param.
        return sxfi_hcp_parser_setEncContentKey(key, param);
    }
    public static String[] enumTypes() {
        return sxfi_hcp_parser_enumType();
    }
}
