/*
 * Encrypts a byte buffer through a native routine from a JNI library loaded once when the class
 * initializes; encrypt returns null unless a context is given and length is positive.
 */
package com.fennolor.sxfitransportsdk.utils;

import android.content.Context;

public class SXFICrypto {
    static {
        try {
            System.loadLibrary("zaes2_jni");
        } catch (UnsatisfiedLinkError ule) {
            // A failed load is only printed, so a later call to encryptBuffer throws
            // UnsatisfiedLinkError.
            ule.printStackTrace();
        }
    }

    private native static byte[] encryptBuffer(byte[] inputBuffer, int length, byte[] key);

    public static byte[] encrypt(Context ctx, byte[] inputBuffer, int length, byte[] key) {
        byte[] outputBuffer = null;
        if (ctx != null && length > 0) {
            outputBuffer = encryptBuffer(inputBuffer, length, key);
        }

        return outputBuffer;
    }
}
