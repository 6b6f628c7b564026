/* Stand-in for the native library cachemgr_jni (SXFICacheMgrLib, the encrypted profile cache): a plain
 * in-memory table of profiles by id and rank with their timestamps. Nothing is encrypted or written
 * to a file; a cache file's content is not read (updateCacheWithFile refuses). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX 128
static struct { char id[128]; int rank; jbyte *data; jsize len; jlong ts; int used; } tab[MAX];

static int find(JNIEnv *env, jstring id, int rank) {
    if (id == NULL) return -1;
    const char *s = (*env)->GetStringUTFChars(env, id, NULL);
    int found = -1;
    for (int i = 0; i < MAX; i++)
        if (tab[i].used && strcmp(tab[i].id, s) == 0 && (rank < 0 || tab[i].rank == rank)) { found = i; break; }
    (*env)->ReleaseStringUTFChars(env, id, s);
    return found;
}

static int slot(JNIEnv *env, jstring id, int rank) {
    int i = find(env, id, rank);
    if (i >= 0 || id == NULL) return i;
    for (i = 0; i < MAX; i++) if (!tab[i].used) break;
    if (i == MAX) return -1;
    const char *s = (*env)->GetStringUTFChars(env, id, NULL);
    strncpy(tab[i].id, s, sizeof(tab[i].id) - 1);
    (*env)->ReleaseStringUTFChars(env, id, s);
    tab[i].rank = rank; tab[i].data = NULL; tab[i].len = 0; tab[i].ts = 0; tab[i].used = 1;
    return i;
}

static void drop(int i) { free(tab[i].data); memset(&tab[i], 0, sizeof(tab[i])); }

static jbyteArray copy(JNIEnv *env, int i) {
    if (i < 0 || tab[i].data == NULL) return NULL;
    jbyteArray out = (*env)->NewByteArray(env, tab[i].len);
    (*env)->SetByteArrayRegion(env, out, 0, tab[i].len, tab[i].data);
    return out;
}

static int count(void) { int n = 0; for (int i = 0; i < MAX; i++) if (tab[i].used && tab[i].data) n++; return n; }

#define F(name) Java_com_fennolor_sxfireadyhostsdk_SXFICacheMgrLib_##name

JNIEXPORT jint JNICALL F(initCache)(JNIEnv *env, jclass c, jstring path) { return 0; }
JNIEXPORT jint JNICALL F(updateCacheWithFile)(JNIEnv *env, jclass c, jstring path) { return -1; }
JNIEXPORT jint JNICALL F(getMasterHeadProfileCount)(JNIEnv *env, jclass c) { return count(); }
JNIEXPORT jint JNICALL F(getHeadProfileCount)(JNIEnv *env, jclass c) { return count(); }
JNIEXPORT jint JNICALL F(getHeadphoneCount)(JNIEnv *env, jclass c) { return 0; }

JNIEXPORT jboolean JNICALL F(isProfileExists)(JNIEnv *env, jclass c, jstring id, jint version, jstring country) {
    int i = find(env, id, -1);
    return i >= 0 && tab[i].data != NULL;
}

JNIEXPORT jbyteArray JNICALL F(getProfile)(JNIEnv *env, jclass c, jstring id, jint rank, jint version, jstring country) {
    return copy(env, find(env, id, rank));
}

JNIEXPORT jbyteArray JNICALL F(read)(JNIEnv *env, jclass c, jstring id, jstring key, jint keyLength, jint rank, jstring iv) {
    return copy(env, find(env, id, rank));
}

JNIEXPORT jboolean JNICALL F(write)(JNIEnv *env, jclass c, jstring id, jstring gid, jint gidLength, jint flags, jstring key,
        jstring iv, jint rank, jstring productName, jbyteArray data, jlong batchNumber) {
    if (data == NULL) return JNI_FALSE;
    int i = slot(env, id, rank);
    if (i < 0) return JNI_FALSE;
    free(tab[i].data);
    tab[i].len = (*env)->GetArrayLength(env, data);
    tab[i].data = malloc(tab[i].len > 0 ? tab[i].len : 1);
    (*env)->GetByteArrayRegion(env, data, 0, tab[i].len, tab[i].data);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(removeProfile)(JNIEnv *env, jclass c, jstring id) {
    int i, any = 0;
    while ((i = find(env, id, -1)) >= 0) { drop(i); any = 1; }
    return any;
}

JNIEXPORT jlong JNICALL F(getProfileTimestamp)(JNIEnv *env, jclass c, jstring id) {
    int i = find(env, id, -1);
    return i >= 0 ? tab[i].ts : 0;
}

JNIEXPORT void JNICALL F(setProfileTimestamp)(JNIEnv *env, jclass c, jstring id, jlong ts) {
    int i = find(env, id, -1);
    if (i < 0) i = slot(env, id, 0);
    if (i >= 0) tab[i].ts = ts;
}

JNIEXPORT jboolean JNICALL F(clear)(JNIEnv *env, jclass c, jint rank) {
    for (int i = 0; i < MAX; i++) if (tab[i].used && tab[i].rank == rank) drop(i);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(clearCache)(JNIEnv *env, jclass c) {
    for (int i = 0; i < MAX; i++) if (tab[i].used) drop(i);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL F(saveProfile)(JNIEnv *env, jclass c) { return JNI_TRUE; }
