/* Stand-in for the native library crypto_jni (SXFICryptoLib): it holds no key, so it decrypts nothing
 * (the licence file, cached tokens, product JSON) and encrypts nothing; every call answers null, the
 * wrapper's failure value. */
#include <jni.h>

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFICryptoLib_##name

JNIEXPORT jbyteArray JNICALL F(decryptBuffer)(JNIEnv *env, jclass c, jobject ctx, jbyteArray d) { return NULL; }
JNIEXPORT jbyteArray JNICALL F(encryptBuffer)(JNIEnv *env, jclass c, jobject ctx, jbyteArray d) { return NULL; }
JNIEXPORT jbyteArray JNICALL F(decryptBufferAsym)(JNIEnv *env, jclass c, jobject ctx, jbyteArray d, jstring k, jstring ck, jstring id) { return NULL; }
