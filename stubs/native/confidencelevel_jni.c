/* Stand-in for the native library confidencelevel_jni (ConfidenceEstimator): no trained model; a
 * frame's confidence is how still its landmarks are against the previous frame's, 1 / (1 + mean shift
 * in pixels), the top results are the frames of highest confidence, capturing is done once it holds five
 * frames (MIN_FRAMES, as many as the app keeps per ear) and the level or the frame limit is reached, the
 * landmarks are stable when their mean shift is under 10 pixels, and the head pose is the angle it is given. */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>

#define MAX_FRAMES 4096
#define MAX_POINTS 256
#define MIN_FRAMES 5

typedef struct {
    double level, max_frames;
    int frames;
    double conf[MAX_FRAMES];
    double prev[MAX_POINTS][2]; int prev_n;
    double still[MAX_POINTS][2]; int still_n;
} estimator;

#define E(h) ((estimator *) (intptr_t) (h))
#define FN(name) Java_com_fennolor_apps_earrecognizer_confidencelevellib_ConfidenceEstimator_sxfi_1confidence_1level_1##name

/* mean shift of points against kept ones (-1 when none or the counts differ), then keeps the points */
static double shift_and_keep(JNIEnv *env, jobjectArray points, int n, double kept[][2], int *kept_n) {
    double sum = 0; int same = n > 0 && n == *kept_n;
    if (n > MAX_POINTS) n = MAX_POINTS;
    for (int i = 0; i < n; i++) {
        jdoubleArray pa = (*env)->GetObjectArrayElement(env, points, i);
        jdouble p[2];
        (*env)->GetDoubleArrayRegion(env, pa, 0, 2, p);
        (*env)->DeleteLocalRef(env, pa);
        if (same) sum += hypot(p[0] - kept[i][0], p[1] - kept[i][1]);
        kept[i][0] = p[0]; kept[i][1] = p[1];
    }
    *kept_n = n;
    return same ? sum / n : -1;
}

JNIEXPORT jlong JNICALL FN(init_1native)(JNIEnv *env, jobject self) {
    estimator *e = calloc(1, sizeof(estimator));
    e->level = 0.9; e->max_frames = 30;
    return (jlong) (intptr_t) e;
}
JNIEXPORT void JNICALL FN(destroy_1native)(JNIEnv *env, jobject self, jlong h) { free(E(h)); }
JNIEXPORT jint JNICALL FN(get_1min_1frame_1required)(JNIEnv *env, jobject self, jlong h) { return MIN_FRAMES; }
JNIEXPORT jboolean JNICALL FN(reset)(JNIEnv *env, jobject self, jlong h) {
    if (!h) return JNI_FALSE;
    E(h)->frames = 0; E(h)->prev_n = 0; E(h)->still_n = 0;
    return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL FN(release)(JNIEnv *env, jobject self, jlong h) { return h ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL FN(set_1confidence_1level)(JNIEnv *env, jobject self, jlong h, jdouble level) {
    if (!h) return JNI_FALSE;
    E(h)->level = level; return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL FN(set_1max_1frame_1required)(JNIEnv *env, jobject self, jlong h, jdouble frames) {
    if (!h) return JNI_FALSE;
    E(h)->max_frames = frames; return JNI_TRUE;
}
JNIEXPORT jboolean JNICALL FN(is_1capturing_1done)(JNIEnv *env, jobject self, jlong h, jint best, jdouble best_conf) {
    if (!h) return JNI_FALSE;
    return E(h)->frames >= MIN_FRAMES && (E(h)->frames >= E(h)->max_frames || best_conf >= E(h)->level);
}

JNIEXPORT jboolean JNICALL FN(calculate)(JNIEnv *env, jobject self, jlong h, jobjectArray points, jint n,
        jintArray used, jint used_n, jintArray result, jdoubleArray confidence, jintArray size) {
    estimator *e = E(h);
    if (!e || e->frames >= MAX_FRAMES) return JNI_FALSE;
    double shift = shift_and_keep(env, points, n, e->prev, &e->prev_n);
    e->conf[e->frames++] = shift < 0 ? 0.5 : 1.0 / (1.0 + shift);
    jsize top = (*env)->GetArrayLength(env, result);
    int count = 0;
    char *taken = calloc(e->frames, 1);
    for (; count < top && count < e->frames; count++) {
        int best = -1;
        for (int i = 0; i < e->frames; i++) if (!taken[i] && (best < 0 || e->conf[i] > e->conf[best])) best = i;
        taken[best] = 1;
        jint idx = best; jdouble c = e->conf[best];
        (*env)->SetIntArrayRegion(env, result, count, 1, &idx);
        (*env)->SetDoubleArrayRegion(env, confidence, count, 1, &c);
    }
    free(taken);
    jint cnt = count;
    (*env)->SetIntArrayRegion(env, size, 0, 1, &cnt);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(check_1stability)(JNIEnv *env, jobject self, jlong h, jobjectArray points, jint n, jlong interval) {
    if (!h) return JNI_FALSE;
    double shift = shift_and_keep(env, points, n, E(h)->still, &E(h)->still_n);
    return shift >= 0 && shift < 10.0;
}

JNIEXPORT jdouble JNICALL FN(get_1estimated_1head_1pose)(JNIEnv *env, jclass cls, jlong h, jboolean left_present, jobjectArray left, jint n1,
        jboolean right_present, jobjectArray right, jint n2, jboolean front, jdouble angle, jint dead_zone, jintArray dead_zone_out,
        jfloat pose, jfloatArray pose_out) {
    jfloat p = (jfloat) angle;
    (*env)->SetIntArrayRegion(env, dead_zone_out, 0, 1, &dead_zone);
    (*env)->SetFloatArrayRegion(env, pose_out, 0, 1, &p);
    return angle;
}
