/*
 * com.ucweb.net.URLFetcher: HTTP/1.1 GET and POST over plain sockets. nativeStart runs the
 * transfer on a detached thread; when it ends, a com.ucweb.net.NativeCompletion is posted
 * through an android.os.Handler on the looper of the thread that called nativeStart, and its
 * run() calls back StatusCallback.onComplete(success, httpStatus, netError) and then
 * URLFetcher.onNativeDestroyed(ptr), after which the fetch is freed. Errors are Chromium net
 * error codes. Bodies may be gzip-compressed on upload; gzip/deflate replies are decoded.
 */
#include <errno.h>
#include <netdb.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>
#include <zlib.h>
#include "ralrelin.h"

enum {
    ERR_FAILED = -2, ERR_FILE_NOT_FOUND = -6, ERR_TIMED_OUT = -7, ERR_CONNECTION_REFUSED = -102,
    ERR_CONNECTION_FAILED = -104, ERR_NAME_NOT_RESOLVED = -105, ERR_INVALID_URL = -300,
    ERR_UNKNOWN_URL_SCHEME = -302, ERR_INVALID_RESPONSE = -320, ERR_EMPTY_RESPONSE = -324,
    ERR_CONTENT_DECODING_FAILED = -330
};

#define TYPE_GET 0
#define IO_TIMEOUT_SECONDS 30

struct buf {
    unsigned char *p;
    size_t n, cap;
};

struct fetch {
    jobject thiz, status_cb, progress_cb, response_cb, handler, task_class;
    jmethodID task_ctor, post;
    char *url, *scheme, *host, *port, *path;
    int type;
    struct buf headers;           /* extra "Name: value\r\n" lines */
    char *referrer, *content_type, *upload_file, *save_file;
    unsigned char *body;
    size_t body_len;
    int compress, keep_alive;
    /* result */
    int status, error;
    struct buf response;
};

static int buf_add(struct buf *b, const void *p, size_t n) {
    if (b->n + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 1024;
        unsigned char *q;
        while (b->n + n + 1 > cap)
            cap *= 2;
        if ((q = realloc(b->p, cap)) == NULL)
            return -1;
        b->p = q;
        b->cap = cap;
    }
    memcpy(b->p + b->n, p, n);
    b->n += n;
    b->p[b->n] = 0;
    return 0;
}

static int buf_str(struct buf *b, const char *s) {
    return buf_add(b, s, strlen(s));
}

static void fetch_free(JNIEnv *env, struct fetch *f) {
    jobject *refs[] = { &f->thiz, &f->status_cb, &f->progress_cb, &f->response_cb, &f->handler,
            &f->task_class };
    size_t i;
    for (i = 0; i < sizeof(refs) / sizeof(refs[0]); i++)
        if (*refs[i] != NULL)
            (*env)->DeleteGlobalRef(env, *refs[i]);
    free(f->url); free(f->scheme); free(f->host); free(f->port); free(f->path);
    free(f->headers.p); free(f->referrer); free(f->content_type); free(f->upload_file);
    free(f->save_file); free(f->body); free(f->response.p);
    free(f);
}

static void set_string(JNIEnv *env, char **field, jstring value) {
    free(*field);
    *field = rl_strdup(env, value);
}

static jobject global_or_null(JNIEnv *env, jobject o) {
    return o != NULL ? (*env)->NewGlobalRef(env, o) : NULL;
}

#define FETCH(ptr) ((struct fetch *) (intptr_t) (ptr))

JNIEXPORT jlong JNICALL Java_com_ucweb_net_URLFetcher_nativeCreate(
        JNIEnv *env, jobject thiz, jstring url, jint type, jobject callback) {
    struct fetch *f = calloc(1, sizeof(*f));
    if (f == NULL)
        return 0;
    f->thiz = (*env)->NewGlobalRef(env, thiz);
    f->status_cb = global_or_null(env, callback);
    f->url = rl_strdup(env, url);
    f->type = type;
    return (jlong) (intptr_t) f;
}

/* Splits scheme://host[:port][/path]; false when the URL has no scheme or host. */
JNIEXPORT jboolean JNICALL Java_com_ucweb_net_URLFetcher_nativeCreateURLFetcher(
        JNIEnv *env, jobject thiz, jlong ptr) {
    struct fetch *f = FETCH(ptr);
    const char *u, *sep, *host, *end, *colon;
    size_t n;
    (void) env; (void) thiz;
    if (f == NULL || f->url == NULL || (sep = strstr(f->url, "://")) == NULL || sep == f->url)
        return JNI_FALSE;
    u = f->url;
    host = sep + 3;
    end = host + strcspn(host, "/?#");
    if (end == host)
        return JNI_FALSE;
    colon = memchr(host, ':', (size_t) (end - host));
    f->scheme = strndup(u, (size_t) (sep - u));
    f->host = strndup(host, (size_t) ((colon ? colon : end) - host));
    f->port = colon ? strndup(colon + 1, (size_t) (end - colon - 1)) : strdup("80");
    n = strcspn(end, "#");
    if ((f->path = malloc(n + 2)) != NULL) {
        char *p = f->path;
        if (*end != '/')
            *p++ = '/';
        memcpy(p, end, n);
        p[n] = 0;
    }
    return f->scheme && f->host && f->port && f->path && *f->host ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetProgressCallback(
        JNIEnv *env, jobject thiz, jlong ptr, jobject callback) {
    (void) thiz;
    FETCH(ptr)->progress_cb = global_or_null(env, callback);
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetResponseCallback(
        JNIEnv *env, jobject thiz, jlong ptr, jobject callback) {
    (void) thiz;
    FETCH(ptr)->response_cb = global_or_null(env, callback);
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetReferrer(
        JNIEnv *env, jobject thiz, jlong ptr, jstring referrer) {
    (void) thiz;
    set_string(env, &FETCH(ptr)->referrer, referrer);
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeAddHeader(
        JNIEnv *env, jobject thiz, jlong ptr, jstring name, jstring value) {
    struct fetch *f = FETCH(ptr);
    char *n = rl_strdup(env, name), *v = rl_strdup(env, value);
    (void) thiz;
    if (n != NULL && v != NULL) {
        buf_str(&f->headers, n);
        buf_str(&f->headers, ": ");
        buf_str(&f->headers, v);
        buf_str(&f->headers, "\r\n");
    }
    free(n);
    free(v);
}

/* The first argument is the upload's content type (callers pass "application/json"). */
JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetUploadData(
        JNIEnv *env, jobject thiz, jlong ptr, jstring type, jbyteArray data, jboolean compress) {
    struct fetch *f = FETCH(ptr);
    jsize n = data != NULL ? (*env)->GetArrayLength(env, data) : 0;
    (void) thiz;
    free(f->body);
    set_string(env, &f->content_type, type);
    f->body = malloc((size_t) n + 1);
    f->body_len = f->body != NULL ? (size_t) n : 0;
    if (f->body != NULL && n > 0)
        (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) f->body);
    f->compress = compress == JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetUploadFilePath(
        JNIEnv *env, jobject thiz, jlong ptr, jstring type, jstring path) {
    (void) thiz;
    set_string(env, &FETCH(ptr)->content_type, type);
    set_string(env, &FETCH(ptr)->upload_file, path);
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSaveResponseToFile(
        JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    (void) thiz;
    set_string(env, &FETCH(ptr)->save_file, path);
}

/* Kept for completeness: every request is sent with "Connection: close" either way. */
JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeSetConnection(
        JNIEnv *env, jobject thiz, jlong ptr, jboolean enabled) {
    (void) env; (void) thiz;
    FETCH(ptr)->keep_alive = enabled == JNI_TRUE;
}

/* ---- transfer (worker thread) ---- */

static int gzip_bytes(const unsigned char *in, size_t n, struct buf *out) {
    z_stream z;
    uLong bound;
    int rc;
    memset(&z, 0, sizeof(z));
    if (deflateInit2(&z, Z_DEFAULT_COMPRESSION, Z_DEFLATED, 15 + 16, 8, Z_DEFAULT_STRATEGY) != Z_OK)
        return -1;
    bound = deflateBound(&z, (uLong) n) + 32;
    if ((out->p = malloc(bound + 1)) == NULL) {
        deflateEnd(&z);
        return -1;
    }
    out->cap = bound + 1;
    z.next_in = (Bytef *) in;
    z.avail_in = (uInt) n;
    z.next_out = out->p;
    z.avail_out = (uInt) bound;
    rc = deflate(&z, Z_FINISH);
    out->n = z.total_out;
    deflateEnd(&z);
    return rc == Z_STREAM_END ? 0 : -1;
}

/* Decodes a gzip, zlib or raw deflate body. */
static int inflate_bytes(const unsigned char *in, size_t n, struct buf *out, int window) {
    z_stream z;
    unsigned char chunk[16384];
    int rc;
    memset(&z, 0, sizeof(z));
    if (inflateInit2(&z, window) != Z_OK)
        return -1;
    z.next_in = (Bytef *) in;
    z.avail_in = (uInt) n;
    do {
        z.next_out = chunk;
        z.avail_out = sizeof(chunk);
        rc = inflate(&z, Z_NO_FLUSH);
        if (rc != Z_OK && rc != Z_STREAM_END)
            break;
        if (buf_add(out, chunk, sizeof(chunk) - z.avail_out) != 0)
            rc = Z_MEM_ERROR;
    } while (rc == Z_OK && (z.avail_in > 0 || z.avail_out == 0));
    inflateEnd(&z);
    return rc == Z_STREAM_END || (rc == Z_OK && z.avail_in == 0) ? 0 : -1;
}

/* Finds a header's value between the status line and the blank line; case-insensitive name. */
static const char *find_header(const char *head, const char *name, size_t *len) {
    const size_t nl = strlen(name);
    const char *line = strstr(head, "\r\n");
    while (line != NULL && line[2] != '\r' && line[2] != 0) {
        const char *start = line + 2, *end = strstr(start, "\r\n");
        if (end == NULL)
            break;
        if (strncasecmp(start, name, nl) == 0 && start[nl] == ':') {
            const char *v = start + nl + 1;
            while (*v == ' ' || *v == '\t')
                v++;
            *len = (size_t) (end - v);
            return v;
        }
        line = end;
    }
    return NULL;
}

static int header_has(const char *head, const char *name, const char *token) {
    size_t len;
    const char *v = find_header(head, name, &len);
    size_t tl = strlen(token);
    for (; v != NULL && len >= tl; v++, len--)
        if (strncasecmp(v, token, tl) == 0)
            return 1;
    return 0;
}

/* Undoes chunked transfer coding; returns -1 while incomplete, 0 when done. */
static int dechunk(const unsigned char *p, size_t n, struct buf *out) {
    size_t at = 0;
    for (;;) {
        char *end;
        const unsigned char *eol = NULL;
        unsigned long size;
        size_t i;
        for (i = at; i + 1 < n; i++)
            if (p[i] == '\r' && p[i + 1] == '\n') {
                eol = p + i;
                break;
            }
        if (eol == NULL)
            return -1;
        size = strtoul((const char *) p + at, &end, 16);
        at = (size_t) (eol - p) + 2;
        if (size == 0)
            return 0;
        if (at + size + 2 > n)
            return -1;
        if (out != NULL && buf_add(out, p + at, size) != 0)
            return -1;
        at += size + 2;
    }
}

/* Returns the offset of the body once the whole reply is in, else 0. */
static size_t reply_complete(const struct buf *r, int *status) {
    const char *head = (const char *) r->p, *sep, *length;
    size_t len, body;
    if (r->n == 0 || (sep = strstr(head, "\r\n\r\n")) == NULL)
        return 0;
    body = (size_t) (sep - head) + 4;
    if (sscanf(head, "HTTP/%*d.%*d %d", status) != 1)
        *status = 0;
    if (*status == 204 || *status == 304 || (*status >= 100 && *status < 200))
        return body;
    if (header_has(head, "Transfer-Encoding", "chunked"))
        return dechunk(r->p + body, r->n - body, NULL) == 0 ? body : 0;
    if ((length = find_header(head, "Content-Length", &len)) != NULL)
        return r->n - body >= strtoull(length, NULL, 10) ? body : 0;
    return 0;  /* read to the end of the connection */
}

static int connect_to(struct fetch *f) {
    struct addrinfo hints, *res, *ai;
    struct timeval tv = { IO_TIMEOUT_SECONDS, 0 };
    int fd = -1, rc, refused = 0;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if ((rc = getaddrinfo(f->host, f->port, &hints, &res)) != 0) {
        f->error = ERR_NAME_NOT_RESOLVED;
        return -1;
    }
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        if ((fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol)) < 0)
            continue;
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0)
            break;
        refused |= errno == ECONNREFUSED;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0)
        f->error = refused ? ERR_CONNECTION_REFUSED : ERR_CONNECTION_FAILED;
    return fd;
}

static int read_file(const char *path, struct buf *out) {
    unsigned char chunk[16384];
    size_t n;
    FILE *in = fopen(path, "rb");
    if (in == NULL)
        return -1;
    while ((n = fread(chunk, 1, sizeof(chunk), in)) > 0)
        buf_add(out, chunk, n);
    fclose(in);
    return 0;
}

static void transfer(struct fetch *f) {
    struct buf req = { 0 }, body = { 0 }, raw = { 0 }, plain = { 0 };
    const unsigned char *payload = f->body;
    size_t payload_len = f->body_len, sent = 0, start = 0;
    int fd, post = f->type != TYPE_GET;
    char line[64];
    ssize_t k;

    if (strcasecmp(f->scheme, "http") != 0) {
        f->error = ERR_UNKNOWN_URL_SCHEME;
        return;
    }
    if (post && f->body == NULL && f->upload_file != NULL) {
        if (read_file(f->upload_file, &body) != 0) {
            f->error = ERR_FILE_NOT_FOUND;
            return;
        }
        payload = body.p;
        payload_len = body.n;
    } else if (post && f->compress && f->body != NULL) {
        if (gzip_bytes(f->body, f->body_len, &body) != 0) {
            f->error = ERR_FAILED;
            return;
        }
        payload = body.p;
        payload_len = body.n;
    }

    buf_str(&req, post ? "POST " : "GET ");
    buf_str(&req, f->path);
    buf_str(&req, " HTTP/1.1\r\nHost: ");
    buf_str(&req, f->host);
    if (strcmp(f->port, "80") != 0) {
        buf_str(&req, ":");
        buf_str(&req, f->port);
    }
    buf_str(&req, "\r\nConnection: close\r\n");
    if (f->referrer != NULL) {
        buf_str(&req, "Referer: ");
        buf_str(&req, f->referrer);
        buf_str(&req, "\r\n");
    }
    if (f->headers.n > 0)
        buf_add(&req, f->headers.p, f->headers.n);
    if (post) {
        if (f->content_type != NULL && *f->content_type) {
            buf_str(&req, "Content-Type: ");
            buf_str(&req, f->content_type);
            buf_str(&req, "\r\n");
        }
        if (f->compress && f->body != NULL)
            buf_str(&req, "Content-Encoding: gzip\r\n");
        snprintf(line, sizeof(line), "Content-Length: %zu\r\n", payload != NULL ? payload_len : 0);
        buf_str(&req, line);
    }
    buf_str(&req, "\r\n");
    if (post && payload != NULL)
        buf_add(&req, payload, payload_len);

    if ((fd = connect_to(f)) < 0)
        goto out;
    while (sent < req.n) {
        if ((k = send(fd, req.p + sent, req.n - sent, MSG_NOSIGNAL)) <= 0) {
            f->error = errno == EAGAIN || errno == EWOULDBLOCK ? ERR_TIMED_OUT
                    : ERR_CONNECTION_FAILED;
            goto close;
        }
        sent += (size_t) k;
    }
    for (;;) {
        unsigned char chunk[16384];
        if ((k = recv(fd, chunk, sizeof(chunk), 0)) < 0) {
            if (errno == EINTR)
                continue;
            f->error = errno == EAGAIN || errno == EWOULDBLOCK ? ERR_TIMED_OUT
                    : ERR_CONNECTION_FAILED;
            goto close;
        }
        if (k == 0)
            break;
        buf_add(&raw, chunk, (size_t) k);
        if ((start = reply_complete(&raw, &f->status)) > 0)
            break;
    }
    if (raw.n == 0) {
        f->error = ERR_EMPTY_RESPONSE;
        goto close;
    }
    if (start == 0) {
        const char *sep = strstr((const char *) raw.p, "\r\n\r\n");
        if (sep == NULL || f->status == 0 || header_has((char *) raw.p, "Transfer-Encoding", "chunked")) {
            f->error = ERR_INVALID_RESPONSE;
            goto close;
        }
        start = (size_t) (sep - (const char *) raw.p) + 4;  /* body ended with the connection */
    }
    if (f->status < 100) {
        f->error = ERR_INVALID_RESPONSE;
        goto close;
    }
    if (header_has((char *) raw.p, "Transfer-Encoding", "chunked"))
        dechunk(raw.p + start, raw.n - start, &plain);
    else
        buf_add(&plain, raw.p + start, raw.n - start);
    if (header_has((char *) raw.p, "Content-Encoding", "gzip")
            || header_has((char *) raw.p, "Content-Encoding", "deflate")) {
        if (inflate_bytes(plain.p, plain.n, &f->response, 15 + 32) != 0) {
            free(f->response.p);
            memset(&f->response, 0, sizeof(f->response));
            if (inflate_bytes(plain.p, plain.n, &f->response, -15) != 0)
                f->error = ERR_CONTENT_DECODING_FAILED;
        }
    } else {
        f->response = plain;
        memset(&plain, 0, sizeof(plain));
    }
    if (f->error == 0 && f->save_file != NULL) {
        FILE *o = fopen(f->save_file, "wb");
        if (o == NULL || fwrite(f->response.p, 1, f->response.n, o) != f->response.n)
            f->error = ERR_FAILED;
        if (o != NULL)
            fclose(o);
    }
close:
    close(fd);
out:
    free(req.p);
    free(body.p);
    free(raw.p);
    free(plain.p);
}

static void *fetch_thread(void *arg) {
    struct fetch *f = arg;
    int attached;
    JNIEnv *env;
    jobject task;
    transfer(f);
    if ((env = rl_attach(&attached)) == NULL)
        return NULL;
    task = (*env)->NewObject(env, f->task_class, f->task_ctor, (jlong) (intptr_t) f);
    if (task != NULL)
        (*env)->CallBooleanMethod(env, f->handler, f->post, task);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, task);
    rl_detach(attached);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ucweb_net_URLFetcher_nativeStart(
        JNIEnv *env, jobject thiz, jlong ptr) {
    struct fetch *f = FETCH(ptr);
    jclass looper_class, handler_class, task_class;
    jobject looper;
    (void) thiz;
    /* The completion goes back to the looper of this thread (the main looper if it has none). */
    looper_class = (*env)->FindClass(env, "android/os/Looper");
    handler_class = (*env)->FindClass(env, "android/os/Handler");
    task_class = (*env)->FindClass(env, "com/ucweb/net/NativeCompletion");
    if (looper_class == NULL || handler_class == NULL || task_class == NULL)
        return;
    looper = (*env)->CallStaticObjectMethod(env, looper_class,
            (*env)->GetStaticMethodID(env, looper_class, "myLooper", "()Landroid/os/Looper;"));
    if (looper == NULL)
        looper = (*env)->CallStaticObjectMethod(env, looper_class, (*env)->GetStaticMethodID(
                env, looper_class, "getMainLooper", "()Landroid/os/Looper;"));
    f->handler = (*env)->NewGlobalRef(env, (*env)->NewObject(env, handler_class,
            (*env)->GetMethodID(env, handler_class, "<init>", "(Landroid/os/Looper;)V"), looper));
    f->post = (*env)->GetMethodID(env, handler_class, "post", "(Ljava/lang/Runnable;)Z");
    f->task_class = (*env)->NewGlobalRef(env, task_class);
    f->task_ctor = (*env)->GetMethodID(env, task_class, "<init>", "(J)V");
    if ((*env)->ExceptionCheck(env) || f->handler == NULL)
        return;
    rl_start_thread(env, fetch_thread, f, "cannot start the fetch thread");
}

JNIEXPORT jstring JNICALL Java_com_ucweb_net_URLFetcher_nativeGetResponseAsString(
        JNIEnv *env, jobject thiz, jlong ptr) {
    struct fetch *f = FETCH(ptr);
    jstring s;
    (void) thiz;
    if (f->response.p == NULL)
        return (*env)->NewStringUTF(env, "");
    s = rl_new_string(env, (const char *) f->response.p);
    return s != NULL || (*env)->ExceptionCheck(env) ? s : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL Java_com_ucweb_net_URLFetcher_nativeGetResponseAsByteArray(
        JNIEnv *env, jobject thiz, jlong ptr) {
    struct fetch *f = FETCH(ptr);
    jbyteArray a = (*env)->NewByteArray(env, (jsize) f->response.n);
    (void) thiz;
    if (a != NULL && f->response.n > 0)
        (*env)->SetByteArrayRegion(env, a, 0, (jsize) f->response.n, (const jbyte *) f->response.p);
    return a;
}

/* NativeCompletion.run(), on the looper that started the fetch. */
JNIEXPORT void JNICALL Java_com_ucweb_net_NativeCompletion_nativeRun(
        JNIEnv *env, jclass clazz, jlong ptr) {
    struct fetch *f = FETCH(ptr);
    const jlong up = (jlong) f->body_len, down = (jlong) f->response.n;
    jthrowable thrown = NULL;
    jboolean success = f->error == 0 && f->status >= 200 && f->status < 300 && f->response.n > 0;
    (void) clazz;
    if (f->progress_cb != NULL) {
        jclass c = (*env)->GetObjectClass(env, f->progress_cb);
        (*env)->CallVoidMethod(env, f->progress_cb,
                (*env)->GetMethodID(env, c, "OnUploadProgress", "(JJ)V"), up, up);
        if (!(*env)->ExceptionCheck(env))
            (*env)->CallVoidMethod(env, f->progress_cb,
                    (*env)->GetMethodID(env, c, "OnDownloadProgress", "(JJ)V"), down, down);
    }
    if (f->response_cb != NULL && f->response.n > 0 && !(*env)->ExceptionCheck(env)) {
        jbyteArray data = Java_com_ucweb_net_URLFetcher_nativeGetResponseAsByteArray(env, NULL, ptr);
        (*env)->CallVoidMethod(env, f->response_cb, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, f->response_cb), "onDataReceived", "([B)V"), data);
    }
    if (f->status_cb != NULL && !(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, f->status_cb, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, f->status_cb), "onComplete", "(ZII)V"),
                success, (jint) f->status, (jint) f->error);
    /* A callback's exception is raised again once the fetch is released. */
    if ((thrown = (*env)->ExceptionOccurred(env)) != NULL)
        (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, f->thiz, (*env)->GetMethodID(env,
            (*env)->GetObjectClass(env, f->thiz), "onNativeDestroyed", "(J)V"), ptr);
    fetch_free(env, f);
    if (thrown != NULL && !(*env)->ExceptionCheck(env))
        (*env)->Throw(env, thrown);
}
