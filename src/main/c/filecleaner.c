/*
 * com.ucweb.master.fileclean.cleaner.FileCleaner: the rule-driven file scanner. Rules are built
 * call by call (root path, name pattern, attribute conditions, commit) and nativeScan walks
 * them on a detached thread: onPathMatched(ruleId, path) for each match, then onNativeDestroy(ptr)
 * and onScanComplete() once, after which the scanner is freed.
 *
 * Name patterns (RuleConverter.toNativePattern): 1 exact name, 2 glob, 3 POSIX extended
 * regular expression over the whole name, 4 name suffix. Attribute categories: 1 size (a
 * directory's is the total of the files below it), 2 hidden name, 3 mtime and 4 atime in ms,
 * 5 directory (true) or regular file (false), 6 entry count of a directory. Kinds: 1 <, 2 <=,
 * 3 ==, 4 >=, 5 >, 7 between (inclusive, either order). All conditions of a rule must hold.
 * Source 1 tests the rule's root itself, or its direct children whose names match; source 2
 * tests every entry below the root whose name matches and does not descend into a match.
 */
#define _GNU_SOURCE
#include <dirent.h>
#include <fnmatch.h>
#include <pthread.h>
#include <regex.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include "ralrelin.h"

#define MAX_DEPTH 16

struct cond {
    int category, kind;
    int64_t lo, hi;
};

struct rule {
    int64_t id;
    char *root, *pattern;
    int type, case_sensitive, has_regex, valid;
    regex_t regex;
    struct cond *conds;
    int nconds;
};

struct cleaner {
    jobject thiz;
    jmethodID on_matched, on_complete, on_destroy;
    struct rule *rules;
    int nrules;
    struct rule cur;
    int source;
    volatile int cancel;
    int64_t timestamp;
    struct cleaner *next;
};

static struct cleaner *registry;
static pthread_mutex_t registry_lock = PTHREAD_MUTEX_INITIALIZER;

#define CLEANER(ptr) ((struct cleaner *) (intptr_t) (ptr))

static void rule_free(struct rule *r) {
    free(r->root);
    free(r->pattern);
    if (r->has_regex)
        regfree(&r->regex);
    free(r->conds);
    memset(r, 0, sizeof(*r));
}

JNIEXPORT jlong JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeCreate(
        JNIEnv *env, jobject thiz, jlong queue) {
    struct cleaner *c = calloc(1, sizeof(*c));
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (c == NULL)
        return 0;
    c->thiz = (*env)->NewGlobalRef(env, thiz);
    c->on_matched = (*env)->GetMethodID(env, cls, "onPathMatched", "(JLjava/lang/String;)V");
    c->on_complete = (*env)->GetMethodID(env, cls, "onScanComplete", "()V");
    c->on_destroy = (*env)->GetMethodID(env, cls, "onNativeDestroy", "(J)V");
    c->timestamp = queue;
    pthread_mutex_lock(&registry_lock);
    c->next = registry;
    registry = c;
    pthread_mutex_unlock(&registry_lock);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeSetFileRulePath(
        JNIEnv *env, jobject thiz, jlong ptr, jstring path) {
    struct cleaner *c = CLEANER(ptr);
    (void) thiz;
    rule_free(&c->cur);
    c->cur.root = rl_strdup(env, path);
    c->cur.valid = c->cur.root != NULL;
}

JNIEXPORT void JNICALL
Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeAppendFileRulePathPattern(
        JNIEnv *env, jobject thiz, jlong ptr, jstring pattern, jint type, jboolean cs) {
    struct rule *r = &CLEANER(ptr)->cur;
    (void) thiz;
    free(r->pattern);
    r->pattern = rl_strdup(env, pattern);
    r->type = type;
    r->case_sensitive = cs == JNI_TRUE;
    if (r->pattern == NULL || type < 1 || type > 4) {
        r->valid = 0;
    } else if (type == 3 && !r->has_regex) {
        size_t n = strlen(r->pattern) + 5;
        char *whole = malloc(n);
        if (whole == NULL)
            return;
        snprintf(whole, n, "^(%s)$", r->pattern);
        r->has_regex = regcomp(&r->regex, whole,
                REG_EXTENDED | REG_NOSUB | (r->case_sensitive ? 0 : REG_ICASE)) == 0;
        r->valid &= r->has_regex;
        free(whole);
    }
}

static void add_cond(struct rule *r, int category, int kind, int64_t lo, int64_t hi) {
    struct cond *conds = realloc(r->conds, sizeof(*conds) * (size_t) (r->nconds + 1));
    if (conds == NULL) {
        r->valid = 0;
        return;
    }
    r->conds = conds;
    conds[r->nconds].category = category;
    conds[r->nconds].kind = kind;
    conds[r->nconds].lo = lo < hi ? lo : hi;
    conds[r->nconds].hi = lo < hi ? hi : lo;
    r->nconds++;
}

static int is_number_category(int category) {
    return category == 1 || category == 3 || category == 4 || category == 6;
}

JNIEXPORT void JNICALL
Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeAppendFileRuleFileAttrPatternUnary(
        JNIEnv *env, jobject thiz, jlong ptr, jint category, jint kind, jlong value) {
    struct rule *r = &CLEANER(ptr)->cur;
    (void) env; (void) thiz;
    if (!is_number_category(category) || kind < 1 || kind > 5)
        r->valid = 0;
    else
        add_cond(r, category, kind, value, value);
}

JNIEXPORT void JNICALL
Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeAppendFileRuleFileAttrPatternBinary(
        JNIEnv *env, jobject thiz, jlong ptr, jint category, jint kind, jlong value, jlong other) {
    struct rule *r = &CLEANER(ptr)->cur;
    (void) env; (void) thiz;
    if (!is_number_category(category) || kind != 7)
        r->valid = 0;
    else
        add_cond(r, category, kind, value, other);
}

JNIEXPORT void JNICALL
Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeAppendFileRuleFileAttrPatternUnaryBoolean(
        JNIEnv *env, jobject thiz, jlong ptr, jint category, jboolean value) {
    struct rule *r = &CLEANER(ptr)->cur;
    (void) env; (void) thiz;
    if (category != 2 && category != 5)
        r->valid = 0;
    else
        add_cond(r, category, 3, value == JNI_TRUE, value == JNI_TRUE);
}

JNIEXPORT void JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeAppendFileRule(
        JNIEnv *env, jobject thiz, jlong ptr, jlong id) {
    struct cleaner *c = CLEANER(ptr);
    struct rule *rules;
    (void) env; (void) thiz;
    if (c->cur.valid && (rules = realloc(c->rules, sizeof(*rules) * (size_t) (c->nrules + 1)))) {
        c->rules = rules;
        c->cur.id = id;
        rules[c->nrules++] = c->cur;
        memset(&c->cur, 0, sizeof(c->cur));
    }
    rule_free(&c->cur);
}

JNIEXPORT void JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeResetFileRule(
        JNIEnv *env, jobject thiz, jlong ptr) {
    (void) env; (void) thiz;
    rule_free(&CLEANER(ptr)->cur);
}

JNIEXPORT void JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeCancel(
        JNIEnv *env, jobject thiz, jlong ptr) {
    struct cleaner *p;
    (void) env; (void) thiz;
    pthread_mutex_lock(&registry_lock);
    for (p = registry; p != NULL; p = p->next)
        if (p == CLEANER(ptr))
            __atomic_store_n(&p->cancel, 1, __ATOMIC_SEQ_CST);
    pthread_mutex_unlock(&registry_lock);
}

/* ---- scan (worker thread) ---- */

struct scan {
    JNIEnv *env;
    struct cleaner *c;
    const struct rule *r;
};

static int cancelled(const struct cleaner *c) {
    return __atomic_load_n(&c->cancel, __ATOMIC_SEQ_CST);
}

static int name_matches(const struct rule *r, const char *name) {
    size_t n, p;
    if (r->pattern == NULL)
        return 1;
    switch (r->type) {
    case 1:
        return (r->case_sensitive ? strcmp(name, r->pattern) : strcasecmp(name, r->pattern)) == 0;
    case 2:
        return fnmatch(r->pattern, name, r->case_sensitive ? 0 : FNM_CASEFOLD) == 0;
    case 3:
        return regexec(&r->regex, name, 0, NULL, 0) == 0;
    case 4:
        n = strlen(name);
        p = strlen(r->pattern);
        return n >= p && (r->case_sensitive ? strcmp(name + n - p, r->pattern)
                : strcasecmp(name + n - p, r->pattern)) == 0;
    }
    return 0;
}

static char *join(const char *dir, const char *name) {
    size_t a = strlen(dir), b = strlen(name);
    char *p = malloc(a + b + 2);
    if (p != NULL) {
        memcpy(p, dir, a);
        p[a] = '/';
        memcpy(p + a + 1, name, b + 1);
    }
    return p;
}

/* Total size of the regular files below a directory. */
static int64_t dir_total(const char *path, int depth) {
    DIR *d = opendir(path);
    struct dirent *e;
    int64_t total = 0;
    if (d == NULL)
        return 0;
    while ((e = readdir(d)) != NULL) {
        struct stat st;
        char *child;
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0
                || (child = join(path, e->d_name)) == NULL)
            continue;
        if (lstat(child, &st) == 0) {
            if (S_ISREG(st.st_mode))
                total += st.st_size;
            else if (S_ISDIR(st.st_mode) && depth < MAX_DEPTH)
                total += dir_total(child, depth + 1);
        }
        free(child);
    }
    closedir(d);
    return total;
}

/* Number of entries directly in a directory. */
static int64_t dir_entries(const char *path) {
    DIR *d = opendir(path);
    struct dirent *e;
    int64_t count = 0;
    if (d == NULL)
        return 0;
    while ((e = readdir(d)) != NULL)
        count += strcmp(e->d_name, ".") != 0 && strcmp(e->d_name, "..") != 0;
    closedir(d);
    return count;
}

static int compare(const struct cond *k, int64_t x) {
    switch (k->kind) {
    case 1: return x < k->lo;
    case 2: return x <= k->lo;
    case 3: return x == k->lo;
    case 4: return x >= k->lo;
    case 5: return x > k->lo;
    case 7: return x >= k->lo && x <= k->hi;
    }
    return 0;
}

static int attrs_match(const struct rule *r, const char *path, const char *name,
        const struct stat *st) {
    int i;
    for (i = 0; i < r->nconds; i++) {
        const struct cond *k = &r->conds[i];
        int64_t x = 0;
        switch (k->category) {
        case 1:
            x = S_ISDIR(st->st_mode) ? dir_total(path, 0) : (int64_t) st->st_size;
            break;
        case 2:
            x = name[0] == '.';
            break;
        case 3:
            x = (int64_t) st->st_mtim.tv_sec * 1000 + st->st_mtim.tv_nsec / 1000000;
            break;
        case 4:
            x = (int64_t) st->st_atim.tv_sec * 1000 + st->st_atim.tv_nsec / 1000000;
            break;
        case 5:
            if (!S_ISDIR(st->st_mode) && !S_ISREG(st->st_mode))
                return 0;
            x = S_ISDIR(st->st_mode);
            break;
        case 6:
            x = S_ISDIR(st->st_mode) ? dir_entries(path) : 0;
            break;
        }
        if (!compare(k, x))
            return 0;
    }
    return 1;
}

static void report(struct scan *s, const char *path) {
    JNIEnv *env = s->env;
    jstring p = rl_new_string(env, path);
    if (p != NULL) {
        (*env)->CallVoidMethod(env, s->c->thiz, s->c->on_matched, (jlong) s->r->id, p);
        (*env)->DeleteLocalRef(env, p);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

/* Tests one entry; returns 1 when it was reported. */
static int test_entry(struct scan *s, const char *path, const char *name, struct stat *st) {
    if (!name_matches(s->r, name) || !attrs_match(s->r, path, name, st))
        return 0;
    report(s, path);
    return 1;
}

static void walk(struct scan *s, const char *dir, int depth, int recursive) {
    DIR *d = opendir(dir);
    struct dirent *e;
    if (d == NULL)
        return;
    while (!cancelled(s->c) && (e = readdir(d)) != NULL) {
        struct stat st;
        char *child;
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0)
            continue;
        if ((child = join(dir, e->d_name)) == NULL)
            continue;
        if (lstat(child, &st) == 0 && !test_entry(s, child, e->d_name, &st)
                && recursive && S_ISDIR(st.st_mode) && depth < MAX_DEPTH)
            walk(s, child, depth + 1, recursive);
        free(child);
    }
    closedir(d);
}

static void scan_rule(struct scan *s) {
    const struct rule *r = s->r;
    struct stat st;
    char *root = strdup(r->root), *name;
    size_t n = strlen(root);
    while (n > 1 && root[n - 1] == '/')
        root[--n] = 0;
    if (lstat(root, &st) == 0) {
        if (s->c->source == 1 && r->pattern == NULL) {
            name = strrchr(root, '/');
            test_entry(s, root, name != NULL ? name + 1 : root, &st);
        } else if (S_ISDIR(st.st_mode)) {
            walk(s, n == 1 ? "" : root, 0, s->c->source == 2);
        }
    }
    free(root);
}

static void *scan_thread(void *arg) {
    struct cleaner *c = arg, **pp;
    struct scan s;
    int attached, i;
    JNIEnv *env = rl_attach(&attached);
    if (env == NULL)
        return NULL;
    s.env = env;
    s.c = c;
    if (c->source == 1 || c->source == 2)
        for (i = 0; i < c->nrules && !cancelled(c); i++) {
            s.r = &c->rules[i];
            scan_rule(&s);
        }
    pthread_mutex_lock(&registry_lock);
    for (pp = &registry; *pp != NULL; pp = &(*pp)->next)
        if (*pp == c) {
            *pp = c->next;
            break;
        }
    pthread_mutex_unlock(&registry_lock);
    /* Released before the end is posted, so a listener of the end can start the next scan. */
    (*env)->CallVoidMethod(env, c->thiz, c->on_destroy, (jlong) (intptr_t) c);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, c->thiz, c->on_complete);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, c->thiz);
    for (i = 0; i < c->nrules; i++)
        rule_free(&c->rules[i]);
    rule_free(&c->cur);
    free(c->rules);
    free(c);
    rl_detach(attached);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_ucweb_master_fileclean_cleaner_FileCleaner_nativeScan(
        JNIEnv *env, jobject thiz, jlong ptr, jint source) {
    (void) thiz;
    CLEANER(ptr)->source = source;
    rl_start_thread(env, scan_thread, CLEANER(ptr), "cannot start the scan thread");
}
