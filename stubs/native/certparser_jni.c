/* Stand-in for the native library certparser_jni (SXFICertParserLib): it holds no issuer key, so no
 * device certificate is valid. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_fennolor_sxfireadyhostsdk_SXFICertParserLib_isCertValid(JNIEnv *env, jclass c, jbyteArray cert, jstring name, jstring serial) {
    return JNI_FALSE;
}
