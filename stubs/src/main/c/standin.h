// Stand-in device: how a JNI shim finds the static Java method of the stand-in that it forwards to.
#ifndef STANDIN_H
#define STANDIN_H
#include <jni.h>

static int standin_lookup(JNIEnv *env, jclass *c, jmethodID *m, const char *cls, const char *name, const char *sig)
{
    if (*m == NULL) {
        jclass local = (*env)->FindClass(env, cls);
        if (local == NULL) {
            return 0;
        }
        *c = (*env)->NewGlobalRef(env, local);
        *m = (*env)->GetStaticMethodID(env, *c, name, sig);
    }
    return *m != NULL;
}

/* Declares c_ and m_, the stand-in's class and method; returns the given value when they can't be found (exception pending). */
#define STANDIN(cls, name, sig, ...) \
    static jclass c_; \
    static jmethodID m_; \
    if (!standin_lookup(env, &c_, &m_, cls, name, sig)) return __VA_ARGS__

#endif
