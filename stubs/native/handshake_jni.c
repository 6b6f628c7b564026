/* Stand-in for the native library handshake_jni (SXFIHandshakeChallengeLib): it makes no challenge and
 * accepts no response, so the licence handshake always refuses. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_fennolor_sxfireadyhostsdk_SXFIHandshakeChallengeLib_sxfi_1handshake_1challenge_1generate(JNIEnv *env, jclass cls, jint size) {
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_fennolor_sxfireadyhostsdk_SXFIHandshakeChallengeLib_sxfi_1handshake_1challenge_1verifyResponse(JNIEnv *env, jclass cls, jint size, jbyteArray response) {
    return -1;
}
