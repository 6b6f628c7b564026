/* Stand-in for the native library predictorblob_jni (PredictorBlob's encoders): no real format; the
 * blob is the inputs concatenated in order, each array as a 4-byte big-endian length and its bytes
 * (floats, doubles and ints as their big-endian bytes). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

typedef struct { unsigned char *p; size_t n, cap; } buf;

static void put(buf *b, const void *src, size_t n) {
    if (b->n + n > b->cap) { b->cap = (b->n + n) * 2 + 64; b->p = realloc(b->p, b->cap); }
    memcpy(b->p + b->n, src, n); b->n += n;
}
static void put_be(buf *b, const void *v, int size) {
    const unsigned char *c = v;
    for (int i = size - 1; i >= 0; i--) put(b, c + i, 1);
}
static void put_len(buf *b, jint len) { put_be(b, &len, 4); }

static void put_array(JNIEnv *env, buf *b, jarray a, char kind) {
    if (a == NULL) { put_len(b, -1); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    put_len(b, n);
    if (kind == 'B') { jbyte *e = (*env)->GetByteArrayElements(env, a, NULL); put(b, e, n); (*env)->ReleaseByteArrayElements(env, a, e, JNI_ABORT); }
    if (kind == 'F') { jfloat *e = (*env)->GetFloatArrayElements(env, a, NULL); for (int i = 0; i < n; i++) put_be(b, &e[i], 4); (*env)->ReleaseFloatArrayElements(env, a, e, JNI_ABORT); }
    if (kind == 'D') { jdouble *e = (*env)->GetDoubleArrayElements(env, a, NULL); for (int i = 0; i < n; i++) put_be(b, &e[i], 8); (*env)->ReleaseDoubleArrayElements(env, a, e, JNI_ABORT); }
    if (kind == 'I') { jint *e = (*env)->GetIntArrayElements(env, a, NULL); for (int i = 0; i < n; i++) put_be(b, &e[i], 4); (*env)->ReleaseIntArrayElements(env, a, e, JNI_ABORT); }
}

static void put_nested(JNIEnv *env, buf *b, jobjectArray a, char kind) {
    if (a == NULL) { put_len(b, -1); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    put_len(b, n);
    for (int i = 0; i < n; i++) {
        jarray e = (*env)->GetObjectArrayElement(env, a, i);
        put_array(env, b, e, kind);
        (*env)->DeleteLocalRef(env, e);
    }
}

static jbyteArray finish(JNIEnv *env, buf *b) {
    jbyteArray out = (*env)->NewByteArray(env, b->n);
    (*env)->SetByteArrayRegion(env, out, 0, b->n, (jbyte *) b->p);
    free(b->p);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_fennolor_apps_earrecognizer_PredictorBlob_encodeHeadMappingData(JNIEnv *env, jclass cls,
        jbyteArray j0, jfloatArray l0, jfloatArray s0, jfloatArray b0, jbyteArray j1, jfloatArray l1, jfloatArray s1, jfloatArray b1,
        jbyteArray j2, jfloatArray l2, jfloatArray s2, jfloatArray b2) {
    buf b = {0};
    put_array(env, &b, j0, 'B'); put_array(env, &b, l0, 'F'); put_array(env, &b, s0, 'F'); put_array(env, &b, b0, 'F');
    put_array(env, &b, j1, 'B'); put_array(env, &b, l1, 'F'); put_array(env, &b, s1, 'F'); put_array(env, &b, b1, 'F');
    put_array(env, &b, j2, 'B'); put_array(env, &b, l2, 'F'); put_array(env, &b, s2, 'F'); put_array(env, &b, b2, 'F');
    return finish(env, &b);
}

JNIEXPORT jbyteArray JNICALL Java_com_fennolor_apps_earrecognizer_PredictorBlob_encodeHeadMappingMultipleData(JNIEnv *env, jclass cls, jint version,
        jobjectArray j0, jobjectArray l0, jobjectArray s0, jobjectArray b0, jdoubleArray z0, jintArray r0,
        jobjectArray j1, jobjectArray l1, jobjectArray s1, jobjectArray b1, jdoubleArray z1, jintArray r1,
        jobjectArray j2, jobjectArray l2, jobjectArray s2, jobjectArray b2, jdoubleArray z2, jintArray r2) {
    buf b = {0};
    put_len(&b, version);
    put_nested(env, &b, j0, 'B'); put_nested(env, &b, l0, 'F'); put_nested(env, &b, s0, 'F'); put_nested(env, &b, b0, 'F'); put_array(env, &b, z0, 'D'); put_array(env, &b, r0, 'I');
    put_nested(env, &b, j1, 'B'); put_nested(env, &b, l1, 'F'); put_nested(env, &b, s1, 'F'); put_nested(env, &b, b1, 'F'); put_array(env, &b, z1, 'D'); put_array(env, &b, r1, 'I');
    put_nested(env, &b, j2, 'B'); put_nested(env, &b, l2, 'F'); put_nested(env, &b, s2, 'F'); put_nested(env, &b, b2, 'F'); put_array(env, &b, z2, 'D'); put_array(env, &b, r2, 'I');
    return finish(env, &b);
}
