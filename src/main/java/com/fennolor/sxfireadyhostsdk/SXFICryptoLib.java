package com.fennolor.sxfireadyhostsdk;

import android.content.Context;

/**
 * JNI wrapper of the SDK's crypto library: the licence file, cached user tokens, product JSON and
 * head profile payloads are encrypted and decrypted natively. A null result means failure.
 */
abstract class SXFICryptoLib {
    static {
        // If loading fails, the error is only logged, and later native calls throw
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("crypto_jni");
        } catch (UnsatisfiedLinkError e) {
            SdkUtils.logError("SXFICryptoLib", "Error (100).");
            e.printStackTrace();
        }
    }

    public static native byte[] decryptBuffer(Context context, byte[] data);

    public static native byte[] encryptBuffer(Context context, byte[] data);

    /** Decrypts data with the session key that the server sent alongside it. */
    public static native byte[] decryptBufferAsym(Context context, byte[] data, String sessionKey, String cryptoKey, String uniqueId);
}
