/* Stand-in for the native library android_dlib (EarDet, FaceDet of com.fennolor.apps.earrecognizer.dlib):
 * no models are run; the face detector finds the box around the pixels brighter than the image's mean
 * (none in a uniform image); the ear detector, a one-sided model, finds a box centred in the image, half
 * its width and height, only when the image's left half is brighter than its right half (the ear turned
 * to the camera on that side); the landmark calls place points evenly on the ellipse inscribed in the
 * box they are given. */
#include <jni.h>
#include <math.h>

static void image_size(JNIEnv *env, jobject bitmap, jint *w, jint *h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
}

/* mean brightness of the left half minus that of the right half, sampled on a grid */
static int left_brighter(JNIEnv *env, jobject bitmap) {
    jint w, h;
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "getPixel", "(II)I");
    image_size(env, bitmap, &w, &h);
    long sum = 0;
    for (int gy = 0; gy < 8; gy++)
        for (int gx = 0; gx < 16; gx++) {
            jint c = (*env)->CallIntMethod(env, bitmap, get, (2 * gx + 1) * w / 32, (2 * gy + 1) * h / 16);
            int v = ((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255);
            sum += gx < 8 ? v : -v;
        }
    return sum > 0;
}

static jobjectArray centred_box(JNIEnv *env, jobject bitmap, const char *label) {
    jclass ret = (*env)->FindClass(env, "com/fennolor/apps/earrecognizer/dlib/VisionDetRet");
    jmethodID ctor = (*env)->GetMethodID(env, ret, "<init>", "(Ljava/lang/String;FIIII)V");
    jint w, h;
    if (bitmap == NULL) return (*env)->NewObjectArray(env, 0, ret, NULL);
    image_size(env, bitmap, &w, &h);
    jobject box = (*env)->NewObject(env, ret, ctor, (*env)->NewStringUTF(env, label), 1.0f, w / 4, h / 4, w * 3 / 4, h * 3 / 4);
    jobjectArray out = (*env)->NewObjectArray(env, 1, ret, NULL);
    (*env)->SetObjectArrayElement(env, out, 0, box);
    return out;
}

/* the box around the pixels brighter than the mean brightness; an empty array when there are none */
static jobjectArray face_box(JNIEnv *env, jobject bitmap) {
    jclass ret = (*env)->FindClass(env, "com/fennolor/apps/earrecognizer/dlib/VisionDetRet");
    jint w, h, l, t, r = -1, b = -1;
    if (bitmap == NULL) return (*env)->NewObjectArray(env, 0, ret, NULL);
    image_size(env, bitmap, &w, &h);
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "getPixels", "([IIIIIII)V"),
            pixels, 0, w, 0, 0, w, h);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    long long sum = 0;
    for (long i = 0; i < (long) w * h; i++) sum += ((p[i] >> 16) & 255) + ((p[i] >> 8) & 255) + (p[i] & 255);
    l = w; t = h;
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++) {
            jint c = p[(long) y * w + x];
            if ((long long) (((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255)) * w * h <= sum) continue;
            if (x < l) l = x;
            if (x > r) r = x;
            if (y < t) t = y;
            if (y > b) b = y;
        }
    (*env)->ReleaseIntArrayElements(env, pixels, p, JNI_ABORT);
    if (r < 0) return (*env)->NewObjectArray(env, 0, ret, NULL);
    jobject box = (*env)->NewObject(env, ret, (*env)->GetMethodID(env, ret, "<init>", "(Ljava/lang/String;FIIII)V"),
            (*env)->NewStringUTF(env, "face"), 1.0f, l, t, r + 1, b + 1);
    jobjectArray out = (*env)->NewObjectArray(env, 1, ret, NULL);
    (*env)->SetObjectArrayElement(env, out, 0, box);
    return out;
}

static jobjectArray ear_box(JNIEnv *env, jobject bitmap) {
    if (bitmap != NULL && !left_brighter(env, bitmap))
        return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "com/fennolor/apps/earrecognizer/dlib/VisionDetRet"), NULL);
    return centred_box(env, bitmap, "ear");
}

/* rect is left, top, width, height */
static jobjectArray ellipse_points(JNIEnv *env, jfloatArray rect, int count) {
    jclass fa = (*env)->FindClass(env, "[F");
    jfloat r[4];
    if (rect == NULL || (*env)->GetArrayLength(env, rect) < 4) return NULL;
    (*env)->GetFloatArrayRegion(env, rect, 0, 4, r);
    jobjectArray out = (*env)->NewObjectArray(env, count, fa, NULL);
    for (int i = 0; i < count; i++) {
        double a = 2.0 * M_PI * i / count;
        jfloat p[2] = { (jfloat) (r[0] + r[2] / 2 + r[2] / 2 * cos(a)), (jfloat) (r[1] + r[3] / 2 + r[3] / 2 * sin(a)) };
        jfloatArray point = (*env)->NewFloatArray(env, 2);
        (*env)->SetFloatArrayRegion(env, point, 0, 2, p);
        (*env)->SetObjectArrayElement(env, out, i, point);
        (*env)->DeleteLocalRef(env, point);
    }
    return out;
}

JNIEXPORT void JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniNativeClassInit(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniInit(JNIEnv *env, jobject self, jbyteArray detector, jbyteArray landmark) { return 0; }
JNIEXPORT jint JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniDeInit(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniBitmapEarDetect(JNIEnv *env, jobject self, jobject bitmap) { return ear_box(env, bitmap); }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniBitmapDetectEarBoundingBoxOnly(JNIEnv *env, jobject self, jobject bitmap) { return ear_box(env, bitmap); }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_EarDet_jniBitmapEarLandmarkOnly(JNIEnv *env, jobject self, jobject bitmap, jfloatArray rect) { return ellipse_points(env, rect, 20); }

JNIEXPORT void JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniNativeClassInit(JNIEnv *env, jclass cls) {}
JNIEXPORT jint JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniInit(JNIEnv *env, jobject self, jbyteArray landmark) { return 0; }
JNIEXPORT jint JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniDeInit(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniBitmapFaceDetect(JNIEnv *env, jobject self, jobject bitmap) { return face_box(env, bitmap); }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniBitmapDetectFaceBoundingBoxOnly(JNIEnv *env, jobject self, jobject bitmap) { return face_box(env, bitmap); }
JNIEXPORT jobjectArray JNICALL Java_com_fennolor_apps_earrecognizer_dlib_FaceDet_jniBitmapFaceLandmarkOnly(JNIEnv *env, jobject self, jobject bitmap, jfloatArray rect) { return ellipse_points(env, rect, 68); }
