/*
 * libralrelin: library entry, shared helpers, VgUtils, InfoHelper.nativeRegisterKV and
 * PersistentData.nativeGetConfigInfo. URLFetcher is in urlfetcher.c, FileCleaner in
 * filecleaner.c.
 */
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "ralrelin.h"

JavaVM *rl_vm;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    rl_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEnv *rl_attach(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*rl_vm)->GetEnv(rl_vm, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*rl_vm)->AttachCurrentThread(rl_vm, (void **) &env, NULL) != JNI_OK)
            return NULL;
        *attached = 1;
    }
    return env;
}

void rl_detach(int attached) {
    if (attached)
        (*rl_vm)->DetachCurrentThread(rl_vm);
}

void rl_start_thread(JNIEnv *env, void *(*fn)(void *), void *arg, const char *error) {
    pthread_t thread;
    pthread_attr_t attr;
    pthread_attr_init(&attr);
    pthread_attr_setdetachstate(&attr, PTHREAD_CREATE_DETACHED);
    if (pthread_create(&thread, &attr, fn, arg) != 0)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), error);
    pthread_attr_destroy(&attr);
}

char *rl_strdup(JNIEnv *env, jstring s) {
    const char *chars;
    char *copy;
    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL;
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

jstring rl_new_string(JNIEnv *env, const char *utf8) {
    size_t n = strlen(utf8), i = 0, k = 0;
    jchar *buf = malloc((n + 1) * sizeof(jchar));
    jstring result = NULL;
    if (buf == NULL)
        return NULL;
    while (i < n) {
        const unsigned char c = (unsigned char) utf8[i];
        uint32_t cp;
        int extra, j;
        if (c < 0x80) { cp = c; extra = 0; }
        else if ((c & 0xe0) == 0xc0) { cp = c & 0x1f; extra = 1; }
        else if ((c & 0xf0) == 0xe0) { cp = c & 0x0f; extra = 2; }
        else if ((c & 0xf8) == 0xf0) { cp = c & 0x07; extra = 3; }
        else goto done;
        if (extra > 0 && i + extra >= n)
            goto done;
        for (j = 1; j <= extra; j++) {
            const unsigned char cc = (unsigned char) utf8[i + j];
            if ((cc & 0xc0) != 0x80)
                goto done;
            cp = (cp << 6) | (cc & 0x3f);
        }
        i += extra + 1;
        if (cp >= 0x10000) {
            cp -= 0x10000;
            buf[k++] = (jchar) (0xd800 + (cp >> 10));
            buf[k++] = (jchar) (0xdc00 + (cp & 0x3ff));
        } else {
            buf[k++] = (jchar) cp;
        }
    }
    result = (*env)->NewString(env, buf, (jsize) k);
done:
    free(buf);
    return result;
}

/* ---- com.ucweb.ui.vector.VgUtils: little-endian bytes to int[] / float[] ---- */

static uint32_t *read_le_words(JNIEnv *env, jbyteArray buffer, jint off, jint len, jsize *count) {
    jsize n = len / 4, i;
    unsigned char *bytes;
    uint32_t *words;
    *count = n;
    bytes = malloc((size_t) n * 4 + 1);
    words = malloc((size_t) n * 4 + 1);
    if (bytes == NULL || words == NULL) {
        free(bytes);
        free(words);
        return NULL;
    }
    (*env)->GetByteArrayRegion(env, buffer, off, n * 4, (jbyte *) bytes);
    for (i = 0; i < n; i++) {
        const unsigned char *b = bytes + i * 4;
        words[i] = (uint32_t) b[0] | (uint32_t) b[1] << 8 | (uint32_t) b[2] << 16
                | (uint32_t) b[3] << 24;
    }
    free(bytes);
    if ((*env)->ExceptionCheck(env)) {
        free(words);
        return NULL;
    }
    return words;
}

JNIEXPORT jintArray JNICALL Java_com_ucweb_ui_vector_VgUtils_nativeBytesToInts(
        JNIEnv *env, jclass clazz, jbyteArray buffer, jint off, jint len) {
    jsize n;
    jintArray result = NULL;
    uint32_t *words = read_le_words(env, buffer, off, len, &n);
    (void) clazz;
    if (words != NULL && (result = (*env)->NewIntArray(env, n)) != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, n, (const jint *) words);
    free(words);
    return result;
}

JNIEXPORT jfloatArray JNICALL Java_com_ucweb_ui_vector_VgUtils_nativeBytesToFloats(
        JNIEnv *env, jclass clazz, jbyteArray buffer, jint off, jint len) {
    jsize n, i;
    jfloatArray result = NULL;
    uint32_t *words = read_le_words(env, buffer, off, len, &n);
    (void) clazz;
    if (words != NULL && (result = (*env)->NewFloatArray(env, n)) != NULL) {
        jfloat *floats = malloc((size_t) n * sizeof(jfloat) + 1);
        if (floats != NULL) {
            for (i = 0; i < n; i++)
                memcpy(&floats[i], &words[i], sizeof(jfloat));
            (*env)->SetFloatArrayRegion(env, result, 0, n, floats);
            free(floats);
        }
    }
    free(words);
    return result;
}

/* ---- com.ucweb.breakpad.InfoHelper: extra key/values kept for the crash log ---- */

struct kv {
    char *key, *value;
    struct kv *next;
};

static struct kv *crash_kvs;
static pthread_mutex_t kv_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT void JNICALL Java_com_ucweb_breakpad_InfoHelper_nativeRegisterKV(
        JNIEnv *env, jclass clazz, jstring key, jstring value) {
    struct kv *p;
    char *k = rl_strdup(env, key), *v = rl_strdup(env, value);
    (void) clazz;
    if (k == NULL) {
        free(v);
        return;
    }
    pthread_mutex_lock(&kv_lock);
    for (p = crash_kvs; p != NULL && strcmp(p->key, k) != 0; p = p->next)
        ;
    if (p == NULL && (p = calloc(1, sizeof(*p))) != NULL) {
        p->key = k;
        p->next = crash_kvs;
        crash_kvs = p;
        k = NULL;
    }
    if (p != NULL) {
        free(p->value);
        p->value = v;
        v = NULL;
    }
    pthread_mutex_unlock(&kv_lock);
    free(k);
    free(v);
}

/* ---- com.ucweb.data.PersistentData: the stream configuration of the data files ---- */

JNIEXPORT jbyteArray JNICALL Java_com_ucweb_data_PersistentData_nativeGetConfigInfo(
        JNIEnv *env, jclass clazz) {
    unsigned char info[1024];
    const size_t n = rl_config_info(info, sizeof(info));
    jbyteArray result = (*env)->NewByteArray(env, (jsize) n);
    (void) clazz;
    if (result != NULL)
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) n, (const jbyte *) info);
    return result;
}
