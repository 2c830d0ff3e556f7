// Stand-in device: natives of com.oracle.deviceaccess mmio (RawBlockImpl) and spibus (SPISlaveImpl), forwarded to devicehost.MmioMemory and devicehost.SpiEchoSlaves.
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *className, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, className);
    return (*env)->GetStaticMethodID(env, *cls, name, sig);
}

#define CALL(kind, className, name, sig, ...) \
    ({ jclass c_; jmethodID m_ = method(env, &c_, className, name, sig); \
       (*env)->CallStatic##kind##Method(env, c_, m_, __VA_ARGS__); })

#define MMIO "devicehost/MmioMemory"
#define BLOCK(name) Java_com_oracle_deviceaccess_mmio_RawBlockImpl_##name

#define VALUE(type, jtype, width) \
    JNIEXPORT jtype JNICALL BLOCK(get##type##0)(JNIEnv *env, jobject self, jint address, jint order) { \
        return (jtype) CALL(Long, MMIO, "read", "(III)J", address, width, order); } \
    JNIEXPORT void JNICALL BLOCK(set##type##0)(JNIEnv *env, jobject self, jint address, jtype value, jint order) { \
        CALL(Void, MMIO, "write", "(IIJI)V", address, width, (jlong) value, order); }

#define ARRAY(type, jarray) \
    JNIEXPORT void JNICALL BLOCK(get##type##s0)(JNIEnv *env, jobject self, jint address, jarray a, jint off, jint len, jint order) { \
        CALL(Void, MMIO, "get", "(ILjava/lang/Object;III)V", address, a, off, len, order); } \
    JNIEXPORT void JNICALL BLOCK(set##type##s0)(JNIEnv *env, jobject self, jint address, jarray a, jint off, jint len, jint order) { \
        CALL(Void, MMIO, "set", "(ILjava/lang/Object;III)V", address, a, off, len, order); }

VALUE(Byte, jbyte, 1) VALUE(Short, jshort, 2) VALUE(Int, jint, 4) VALUE(Long, jlong, 8)
ARRAY(Byte, jbyteArray) ARRAY(Short, jshortArray) ARRAY(Int, jintArray) ARRAY(Long, jlongArray)

#define SPI "devicehost/SpiEchoSlaves"
#define SLAVE(name) Java_com_oracle_deviceaccess_spibus_SPISlaveImpl_##name

JNIEXPORT jint JNICALL SLAVE(openWithId0)(JNIEnv *env, jobject self, jint id) {
    return CALL(Int, SPI, "openWithId", "(I)I", id);
}

JNIEXPORT jint JNICALL SLAVE(openWithName0)(JNIEnv *env, jobject self, jstring name) {
    return CALL(Int, SPI, "openWithName", "(Ljava/lang/String;)I", name);
}

JNIEXPORT jint JNICALL SLAVE(close0)(JNIEnv *env, jobject self, jint handle) {
    return CALL(Int, SPI, "close", "(I)I", handle);
}

JNIEXPORT void JNICALL SLAVE(writeAndRead0)(JNIEnv *env, jobject self, jint handle, jbyteArray writeBuf,
        jint writeOffset, jint writeLength, jint address, jbyteArray readBuf, jint readOffset, jint readLength) {
    CALL(Void, SPI, "writeAndRead", "(I[BIII[BII)V", handle, writeBuf, writeOffset, writeLength, address,
         readBuf, readOffset, readLength);
}

JNIEXPORT jint JNICALL SLAVE(getId0)(JNIEnv *env, jobject self, jint handle) {
    return CALL(Int, SPI, "getId", "(I)I", handle);
}

JNIEXPORT jstring JNICALL SLAVE(getName0)(JNIEnv *env, jobject self, jint handle) {
    return (jstring) CALL(Object, SPI, "getName", "(I)Ljava/lang/String;", handle);
}

JNIEXPORT jint JNICALL SLAVE(getWordLength0)(JNIEnv *env, jobject self, jint handle) {
    return CALL(Int, SPI, "getWordLength", "(I)I", handle);
}

/* releases the slave of a handle the MIDlet never closed */
JNIEXPORT void JNICALL SLAVE(finalize)(JNIEnv *env, jobject self) {
    jint handle = (*env)->GetIntField(env, self,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "handle", "I"));
    if (handle != 0) {
        CALL(Int, SPI, "close", "(I)I", handle);
    }
}
