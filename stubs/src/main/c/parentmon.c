// Stand-in for the host's parentmon library: ParentProcessMonitor's natives, forwarded to parentmon.ParentMonitor.
#include <jni.h>

static void forward(JNIEnv *env, jobject monitor, const char *name) {
    jclass c = (*env)->FindClass(env, "parentmon/ParentMonitor");
    if (c == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, c, name, "(Ljava/lang/Object;)V");
    if (m != NULL) (*env)->CallStaticVoidMethod(env, c, m, monitor);
}

JNIEXPORT void JNICALL Java_com_sun_jme_toolkit_util_parmon_ParentProcessMonitor_initialize(JNIEnv *env, jobject self) {
    forward(env, self, "initialize");
}

JNIEXPORT void JNICALL Java_com_sun_jme_toolkit_util_parmon_ParentProcessMonitor_startNative(JNIEnv *env, jobject self) {
    forward(env, self, "start");
}

JNIEXPORT void JNICALL Java_com_sun_jme_toolkit_util_parmon_ParentProcessMonitor_stopNative(JNIEnv *env, jobject self) {
    forward(env, self, "stop");
}
