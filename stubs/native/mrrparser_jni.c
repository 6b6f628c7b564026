/* Stand-in for the native library mrrparser_jni (SXFIHeadProfileParserLib): the head profile (MRR)
 * format is not shown on the Java side, so this reads the plain listing the cloud stand-in serves as a
 * head profile's rr file: one channel variant a line, four tab-separated fields
 * "<variant profile id>\t<channel layout>\t<channel id>\t<sampling rate>" (other lines are skipped).
 * getNumOfModeChan writes the number of variants into num[0]; enumModeChanIDs fills the caller's
 * arrays in order (as many as they hold) and writes how many it filled into modeSize[0]. Both answer
 * 0, or -1 when the buffer lists no variant. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { const char *f[4]; int len[4]; } variant;

/* Counts the well-formed lines of b; the first max of them go into out. */
static int parse(const char *b, int n, variant *out, int max) {
    int count = 0, start = 0;
    for (int pos = 0; pos <= n; pos++) {
        if (pos < n && b[pos] != '\n') continue;
        variant v;
        int k = 0, s = start, ok = 1;
        for (int j = start; j <= pos && ok; j++) {
            if (j < pos && b[j] != '\t') continue;
            if (k == 4 || j == s) ok = 0;
            else { v.f[k] = b + s; v.len[k] = j - s; k++; s = j + 1; }
        }
        for (int j = 0; ok && k == 4 && j < v.len[3]; j++) if (v.f[3][j] < '0' || v.f[3][j] > '9') ok = 0;
        if (ok && k == 4) {
            if (count < max) out[count] = v;
            count++;
        }
        start = pos + 1;
    }
    return count;
}

static jstring field(JNIEnv *env, const variant *v, int i) {
    char *s = malloc(v->len[i] + 1);
    memcpy(s, v->f[i], v->len[i]);
    s[v->len[i]] = 0;
    jstring out = (*env)->NewStringUTF(env, s);
    free(s);
    return out;
}

static jsize size(JNIEnv *env, jarray a, jsize max) {
    jsize n = a == NULL ? 0 : (*env)->GetArrayLength(env, a);
    return n < max ? n : max;
}

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFIHeadProfileParserLib_sxfi_1headprofile_1parser_1##name

JNIEXPORT jint JNICALL F(getNumOfModeChan)(JNIEnv *env, jclass c, jbyteArray buf, jint len, jintArray num) {
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    jint count = parse((const char *) b, len, NULL, 0);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    if (size(env, num, 1) > 0) (*env)->SetIntArrayRegion(env, num, 0, 1, &count);
    return count > 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL F(enumModeChanIDs)(JNIEnv *env, jclass c, jbyteArray buf, jint len, jobjectArray type,
        jobjectArray name, jobjectArray dur, jintArray modeDur, jintArray modeSize) {
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    jint count = parse((const char *) b, len, NULL, 0);
    variant *v = malloc(sizeof(variant) * (count > 0 ? count : 1));
    parse((const char *) b, len, v, count);
    jsize filled = size(env, modeDur, size(env, dur, size(env, name, size(env, type, count))));
    for (jsize i = 0; i < filled; i++) {
        (*env)->SetObjectArrayElement(env, type, i, field(env, &v[i], 0));
        (*env)->SetObjectArrayElement(env, name, i, field(env, &v[i], 1));
        (*env)->SetObjectArrayElement(env, dur, i, field(env, &v[i], 2));
        jint rate = 0;
        for (int j = 0; j < v[i].len[3]; j++) rate = rate * 10 + (v[i].f[3][j] - '0');
        (*env)->SetIntArrayRegion(env, modeDur, i, 1, &rate);
    }
    free(v);
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
    if (size(env, modeSize, 1) > 0) (*env)->SetIntArrayRegion(env, modeSize, 0, 1, &filled);
    return count > 0 ? 0 : -1;
}
