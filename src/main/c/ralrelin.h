/*
 * libralrelin: the JNI library behind the app's native methods (URLFetcher, FileCleaner,
 * VgUtils, InfoHelper and PersistentData). Shared helpers.
 */
#ifndef RALRELIN_H
#define RALRELIN_H

#include <jni.h>
#include <stddef.h>

extern JavaVM *rl_vm;

/* Returns the env of the current thread, attaching it when needed (*attached is then 1). */
JNIEnv *rl_attach(int *attached);
void rl_detach(int attached);

/* Runs fn(arg) on a detached thread; throws IllegalStateException(error) when it cannot start. */
void rl_start_thread(JNIEnv *env, void *(*fn)(void *), void *arg, const char *error);

/* Copies a Java string as modified UTF-8 into malloc'ed memory; NULL for a null string. */
char *rl_strdup(JNIEnv *env, jstring s);

/* Builds a Java string from UTF-8 bytes (any code point, through UTF-16); NULL if invalid. */
jstring rl_new_string(JNIEnv *env, const char *utf8);

/* Writes the persisted data format's configuration (see dataconf.c); returns its length. */
size_t rl_config_info(unsigned char *out, size_t cap);

#endif
