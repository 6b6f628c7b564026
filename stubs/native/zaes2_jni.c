/* Stand-in for the native library zaes2_jni (SXFICrypto of sxfitransportsdk, the device handshake's
 * nonce encryption): it answers no handshake, so it encrypts nothing and returns null. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_fennolor_sxfitransportsdk_utils_SXFICrypto_encryptBuffer(JNIEnv *env, jclass c, jbyteArray in, jint len, jbyteArray key) {
    return NULL;
}
