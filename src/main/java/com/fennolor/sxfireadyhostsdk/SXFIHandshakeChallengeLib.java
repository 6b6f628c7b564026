/*
 * Produces handshake challenges and checks responses through native code, loaded once when the
 * class is first used; the sizes are fixed here and passed with each call.
 */
package com.fennolor.sxfireadyhostsdk;

abstract class SXFIHandshakeChallengeLib {
    private static native byte[] sxfi_handshake_challenge_generate(int size);
    private static native int sxfi_handshake_challenge_verifyResponse(int size, byte[] response);
    static {
        try {
            System.loadLibrary("handshake_jni");
        } catch(UnsatisfiedLinkError e) {
            SdkUtils.logError("HandshakeChallengeLib", "Error (100).");
            e.printStackTrace();
        }
    }
    public static byte[] generateChallenge() {
        final int SXFI_HANDSHAKE_CHALLENGE_SIZE= 32;  // 256 bits
        return sxfi_handshake_challenge_generate(SXFI_HANDSHAKE_CHALLENGE_SIZE);
    }
    public static int verifyResponse(byte[] response) {
        final int SXFI_HANDSHAKE_RESPONSE_SIZE= 64;  // 512 bits
        // The native result is returned unchanged, so its meaning is defined by the native
        // library.
        return sxfi_handshake_challenge_verifyResponse(SXFI_HANDSHAKE_RESPONSE_SIZE, response);
    }
}
