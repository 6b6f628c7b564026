/* Stand-in for the native library hpcompparser_jni (SXFIHCPParserLib, headphone compensation data):
 * the data comes encrypted for a key this host does not hold and its format is not shown on the Java
 * side, so init refuses and every query answers null. */
#include <jni.h>

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFIHCPParserLib_sxfi_1hcp_1parser_1##name

JNIEXPORT jint JNICALL F(init)(JNIEnv *env, jclass c, jbyteArray d, jstring k, jstring p, jstring f) { return -1; }
JNIEXPORT jint JNICALL F(deInit)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jbyteArray JNICALL F(getDataByType)(JNIEnv *env, jclass c, jstring t, jstring ch, jint i) { return NULL; }
JNIEXPORT jstring JNICALL F(getFileId)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray JNICALL F(setEncContentKey)(JNIEnv *env, jclass c, jbyteArray k, jstring p) { return NULL; }
JNIEXPORT jobjectArray JNICALL F(enumType)(JNIEnv *env, jclass c) { return NULL; }
