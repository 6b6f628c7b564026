/* Stand-in for the native library xfi_jni (SXFIProcessLib, the SXFI audio engine): no effect is applied.
 * Processing passes the audio through unchanged; the OpenAL-like track source plays a queued buffer at
 * once (every queued buffer counts as processed while the source plays). The engine licence is never
 * active: getLicenseStatus answers 1, activation refuses and no handshake challenge is answered. */
#include <jni.h>
#include <string.h>

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFIProcessLib_sxfi_1process_1##name
#define AL_INITIAL 0x1011
#define AL_PLAYING 0x1012
#define AL_PAUSED 0x1013
#define AL_STOPPED 0x1014

static int state = AL_INITIAL, queue[64], queued = 0;

JNIEXPORT jint JNICALL F(setup)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL F(getLicenseStatus)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jint JNICALL F(activateSXFIEngine)(JNIEnv *env, jclass c, jobject ctx, jstring id, jbyteArray ch) { return 1; }
JNIEXPORT jbyteArray JNICALL F(acceptSXFIChallenge)(JNIEnv *env, jclass c, jbyteArray ch) { return NULL; }
JNIEXPORT jint JNICALL F(directSetParamf)(JNIEnv *env, jclass c, jint pid, jfloat v) { return 0; }
JNIEXPORT jint JNICALL F(directSetParami)(JNIEnv *env, jclass c, jint pid, jint v) { return 0; }
JNIEXPORT jint JNICALL F(directSetData)(JNIEnv *env, jclass c, jint pid, jbyteArray d, jint size) { return 0; }
/* SXFIProcess.start hands over the channel count first (PlayerTask passes the track's channels) and the
 * sample format code: low byte 1 S16, 2 S24, 3 S32, 4 S64, 5 F32, 6 F64; 0x100 planar. */
static int channels = 2, bytesPerSample = 2, planar = 0;
JNIEXPORT void JNICALL F(directInitFX)(JNIEnv *env, jclass c, jint ch, jint cf, jint sr, jint sf, jint n, jint sf2, jint osr, jint o) {
    static const int width[] = {0, 2, 3, 4, 8, 4, 8};
    channels = ch > 0 ? ch : 2;
    bytesPerSample = (sf & 0xff) >= 1 && (sf & 0xff) <= 6 ? width[sf & 0xff] : 2;
    planar = (sf & 0x100) != 0;
}
JNIEXPORT jint JNICALL F(getError)(JNIEnv *env, jclass c) { return 0; }

/* Pass-through: PlayerTask hands over the number of input frames and the room for output frames; the
 * input frames are copied unchanged (interleaved in plane 0, or one plane per channel) and counted out. */
JNIEXPORT jint JNICALL F(directProcessFrames)(JNIEnv *env, jclass c, jobjectArray src, jint inFrames, jobjectArray dst, jint maxOutFrames, jint flags, jintArray done) {
    jint frames = inFrames < maxOutFrames ? inFrames : maxOutFrames;
    jsize planes = planar ? channels : 1;
    jint bytes = frames * bytesPerSample * (planar ? 1 : channels);
    if (frames < 0) frames = 0;
    for (jsize i = 0; i < planes && frames > 0; i++) {
        if (i >= (*env)->GetArrayLength(env, src) || i >= (*env)->GetArrayLength(env, dst)) { frames = 0; break; }
        jbyteArray in = (jbyteArray) (*env)->GetObjectArrayElement(env, src, i);
        jbyteArray out = (jbyteArray) (*env)->GetObjectArrayElement(env, dst, i);
        if ((*env)->GetArrayLength(env, in) < bytes || (*env)->GetArrayLength(env, out) < bytes) { frames = 0; break; }
        jbyte *p = (*env)->GetByteArrayElements(env, in, NULL);
        (*env)->SetByteArrayRegion(env, out, 0, bytes, p);
        (*env)->ReleaseByteArrayElements(env, in, p, JNI_ABORT);
    }
    if (done != NULL && (*env)->GetArrayLength(env, done) > 0) (*env)->SetIntArrayRegion(env, done, 0, 1, &frames);
    return 0;
}

JNIEXPORT jint JNICALL F(openDevice)(JNIEnv *env, jclass c, jbyteArray name) { return 0; }
JNIEXPORT jint JNICALL F(createContext)(JNIEnv *env, jclass c, jintArray a, jintArray b) { return 0; }
JNIEXPORT jint JNICALL F(makeContextCurrent)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL F(genSources)(JNIEnv *env, jclass c, jint n) { state = AL_INITIAL; queued = 0; return 0; }
JNIEXPORT jint JNICALL F(genBuffers)(JNIEnv *env, jclass c, jint n) { return n > 0 && n <= 64 ? 0 : -1; }
JNIEXPORT jint JNICALL F(bufferData)(JNIEnv *env, jclass c, jint buf, jint fmt, jbyteArray d, jint rate) { return 0; }
JNIEXPORT jint JNICALL F(deleteBuffers)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL F(deleteSources)(JNIEnv *env, jclass c) { queued = 0; state = AL_INITIAL; return 0; }
JNIEXPORT jint JNICALL F(cleanup)(JNIEnv *env, jclass c) { queued = 0; state = AL_INITIAL; return 0; }
JNIEXPORT jint JNICALL F(sourcePlay)(JNIEnv *env, jclass c, jint s) { state = AL_PLAYING; return 0; }
JNIEXPORT jint JNICALL F(sourcePause)(JNIEnv *env, jclass c, jint s) { state = AL_PAUSED; return 0; }
JNIEXPORT jint JNICALL F(sourceStop)(JNIEnv *env, jclass c, jint s) { state = AL_STOPPED; return 0; }
/* AL_BUFFER 0 detaches every buffer from the source. */
JNIEXPORT jint JNICALL F(sourcei)(JNIEnv *env, jclass c, jint s, jint param, jint v, jint x) { if (param == 0x1009 && v == 0) queued = 0; return 0; }

JNIEXPORT jint JNICALL F(sourceQueueBuffers)(JNIEnv *env, jclass c, jint s, jint n, jintArray ids) {
    if (queued + n > 64) return -1;
    (*env)->GetIntArrayRegion(env, ids, 0, n, queue + queued);
    queued += n;
    return 0;
}

JNIEXPORT jint JNICALL F(sourceUnqueueBuffers)(JNIEnv *env, jclass c, jint s, jint n, jintArray ids) {
    if (n > queued) return -1;
    (*env)->SetIntArrayRegion(env, ids, 0, n, queue);
    memmove(queue, queue + n, (queued - n) * sizeof(int));
    queued -= n;
    return 0;
}

/* 0x1010 source state, 0x1015 buffers queued, 0x1016 buffers processed. */
JNIEXPORT jint JNICALL F(getSourcei)(JNIEnv *env, jclass c, jint s, jint param, jintArray out) {
    jint v = param == 0x1010 ? state : param == 0x1015 ? queued : param == 0x1016 ? (state == AL_PLAYING ? queued : 0) : 0;
    (*env)->SetIntArrayRegion(env, out, 0, 1, &v);
    return 0;
}
