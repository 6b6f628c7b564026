/*
 * Loads the handshake_jni native library once, at class initialization, and exposes native calls
 * to generate a challenge and verify a response.
 */
package com.fennolor.xfial;

import android.util.Log;

public class HandshakeChallengeLib {
    static {
        // A load failure is only logged.
        try {
            System.loadLibrary("handshake_jni");
        }
        catch (UnsatisfiedLinkError e){
            Log.e("HandshakeChallengeLib", "HandshakeChallengeLib> Failed to load library.");
            e.printStackTrace();
        }
    }

    public static native byte[] nativeSXFIGenerateChallenge(int challengeSize);
    public static native int nativeSXFIVerifyResponse(int responseSize, byte[] response);
}
