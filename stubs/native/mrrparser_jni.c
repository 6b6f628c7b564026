/* Stand-in for the native library mrrparser_jni (SXFIHeadProfileParserLib): the head profile (MRR)
 * format is not shown on the Java side, so nothing is parsed: no mode or channel is found, the output
 * arrays stay as the caller made them and the parser answers -1. */
#include <jni.h>

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFIHeadProfileParserLib_sxfi_1headprofile_1parser_1##name

JNIEXPORT jint JNICALL F(getNumOfModeChan)(JNIEnv *env, jclass c, jbyteArray buf, jint len, jintArray num) {
    jint zero = 0;
    if (num != NULL && (*env)->GetArrayLength(env, num) > 0) (*env)->SetIntArrayRegion(env, num, 0, 1, &zero);
    return -1;
}

JNIEXPORT jint JNICALL F(enumModeChanIDs)(JNIEnv *env, jclass c, jbyteArray buf, jint len, jobjectArray type,
        jobjectArray name, jobjectArray dur, jintArray modeDur, jintArray modeSize) {
    return -1;
}
