/*
 * Loads a native library on first use and exposes static wrappers over its native entry points.
 * Through them a caller can initialize from raw bytes with an iv, key and root directory, query a
 * file id, enumerate compensation types, fetch data by type and model, set an encrypted content
 * key, and free. The class keeps no Java-side state.
 */
package com.fennolor.xfial;

import android.util.Log;

public class HPParser {
    //==============================================================TAG
    public static final String HP_PARSER_TAG = "HPParser";
    
    //==============================================================
    /* Load the native headphone compensation parser library */
    static {
        // A failed load is only logged, so the class still initializes, and any later call to one
        // of its native methods throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("hpcompparser_jni");
            
        } catch (UnsatisfiedLinkError e) {
            Log.e(HP_PARSER_TAG, "HPParser> Failed to load library.");
            e.printStackTrace();
        }
    }
    //==============================================================
    /**
     * Native methods
     */
    public static native int hpParser_initHPParser(byte[] rawData, String iv, String key, String hppsRootDir);
    public static native int hpParser_freeHPParser();
    public static native String hpParser_getFileId();
    public static native byte[] hpParser_getHeadphoneDataByCompType(String HP_COMP_TYPE, String hpCompModelId, int type);    
    public static native byte[] hpParser_setEncryptedContentKey(byte[] encryptedContentKey, String contentKeyEncryptedWithBuildinKey);
    public static native String[] hpParser_enumHPCompType();

    //==============================================================
    public static int initHeadphoneParser(byte[] rawData,String iv, String key, String hppsRootDir) {
        int result = hpParser_initHPParser(rawData, iv,key, hppsRootDir);
        // A nonzero result is logged but still returned unchanged, so the caller must check it;
        // zero is treated as success here.
        if (result != 0)
            Log.e(HP_PARSER_TAG, "initHeadphoneParser> failed!");
        return result;
    }
    
    public static int freeHeadphoneParser() {
        int result =  hpParser_freeHPParser();
        if (result != 0)
            Log.e(HP_PARSER_TAG, "freeHeadphoneParser> failed!");
        return result;
    }
    
    /**
     * The remaining wrappers add no checks or logging, unlike init and free, so whatever the
     * native call returns, null included, reaches the caller as is.
     */
    public static String getHeadphoneFileId() {
        return hpParser_getFileId();
    }
    
    public static byte[] getHeadphoneDataByCompType(String HP_COMP_TYPE, String hpCompModelId, int type) {
        return hpParser_getHeadphoneDataByCompType(HP_COMP_TYPE, hpCompModelId, type); 
    }
    
    public static byte[] setEncryptedContentKey(byte[] encryptedContentKey, String contentKeyEncryptedWithBuildinKey) {
        return hpParser_setEncryptedContentKey(encryptedContentKey, contentKeyEncryptedWithBuildinKey);
    }
    
    public static String[] enumHeadphoneCompType() {
        return hpParser_enumHPCompType();
    }


}
