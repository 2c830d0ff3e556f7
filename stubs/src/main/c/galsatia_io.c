// Stand-in device, the cellular module's native layer (AT channels, GPIO, ADC, DAC, pulse counters, bearers): each native forwards to the static method of the same name in devicestub.module.
#include "standin.h"

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeReadBytes(JNIEnv *env, jclass self, jint a0, jbyteArray a1, jint a2, jint a3)
{
    STANDIN("devicestub/module/AtChannels", "nativeReadBytes", "(I[BII)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeAvailableBytes(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeAvailableBytes", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeSendBytes(JNIEnv *env, jclass self, jint a0, jbyteArray a1, jint a2, jint a3)
{
    STANDIN("devicestub/module/AtChannels", "nativeSendBytes", "(I[BII)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeOpenATCommand(JNIEnv *env, jclass self, jboolean a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeOpenATCommand", "(Z)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeCloseATCommand(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeCloseATCommand", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeSetDtrHW(JNIEnv *env, jclass self, jint a0, jboolean a1)
{
    STANDIN("devicestub/module/AtChannels", "nativeSetDtrHW", "(IZ)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeGetCSDSupport(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeGetCSDSupport", "(I)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeReadV24(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeReadV24", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeReadOpt(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeReadOpt", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeWaitCom(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeWaitCom", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeNotifyCom(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/AtChannels", "nativeNotifyCom", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_ATCommandHelper_nativeReadUrc(JNIEnv *env, jclass self, jint a0, jbyteArray a1, jint a2, jint a3)
{
    STANDIN("devicestub/module/AtChannels", "nativeReadUrc", "(I[BII)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2, a3);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_ADC_nativeOpen(JNIEnv *env, jclass self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Io", "nativeOpen", "(II)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_ADC_nativeClose(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeClose", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_ADC_nativeGetValue(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeGetValue", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_ADC_nativeWaitValues(JNIEnv *env, jclass self, jint a0, jintArray a1)
{
    STANDIN("devicestub/module/Io", "nativeWaitValues", "(I[I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_ADC_nativeCancelWaitValues(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeCancelWaitValues", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_ADC_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_BearerControl_hangUp(JNIEnv *env, jclass self, jobject a0, jint a1, jobject a2, jobject a3, jint a4)
{
    STANDIN("devicestub/module/Network", "hangUp", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1, a2, a3, a4);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_BearerControl_GetBearerState(JNIEnv *env, jclass self, jobject a0, jint a1, jobject a2, jobject a3, jint a4)
{
    STANDIN("devicestub/module/Network", "GetBearerState", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2, a3, a4);
}

JNIEXPORT jobject JNICALL Java_com_galsatia_io_BearerControl_GetBearerAddr(JNIEnv *env, jclass self, jobject a0, jint a1, jobject a2, jobject a3, jint a4, jint a5)
{
    STANDIN("devicestub/module/Network", "GetBearerAddr", "(Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;II)Ljava/lang/String;", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_, a0, a1, a2, a3, a4, a5);
}

JNIEXPORT jobjectArray JNICALL Java_com_galsatia_io_BearerControl_GetBearerList(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "GetBearerList", "()[Ljava/lang/String;", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_BearerControl_GetConnectionType(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "GetConnectionType", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_BearerControl_GetConnectionActivationStatus(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "GetConnectionActivationStatus", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_BearerControl_waitStateChange(JNIEnv *env, jclass self, jobjectArray a0, jintArray a1, jintArray a2)
{
    STANDIN("devicestub/module/Network", "waitStateChange", "([Ljava/lang/String;[I[I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_BearerControl_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_DAC_nativeOpen(JNIEnv *env, jclass self, jint a0, jint a1, jint a2)
{
    STANDIN("devicestub/module/Io", "nativeOpen", "(III)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_DAC_nativeClose(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeCloseDac", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_DAC_nativeSetDutyCycle(JNIEnv *env, jclass self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Io", "nativeSetDutyCycle", "(II)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_DAC_nativeGetDutyCycle(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeGetDutyCycle", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_DAC_nativeGetFrequency(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "nativeGetFrequency", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_DAC_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_InPort_notifyListener(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "notifyListener", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_InPort_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_InPort_openInPort(JNIEnv *env, jclass self, jintArray a0, jint a1)
{
    STANDIN("devicestub/module/Io", "openInPort", "([II)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_InPort_closeInPort(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "closeInPort", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_InPort_startInPortPolling(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "startInPortPolling", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_InPort_stopInPortPolling(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "stopInPortPolling", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_InPort_getInPortValue(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "getInPortValue", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_InPort_waitListener(JNIEnv *env, jclass self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Io", "waitListener", "(II)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_LimitPulseCounter_openLimitPctr(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "openLimitPctr", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_LimitPulseCounter_closeLimitPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "closeLimitPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_LimitPulseCounter_stopLimitPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "stopLimitPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_LimitPulseCounter_waitListener(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "waitListener", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_LimitPulseCounter_notifyListener(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "notifyListener", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_LimitPulseCounter_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_OutPort_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_OutPort_openOutPort(JNIEnv *env, jclass self, jintArray a0, jintArray a1, jint a2)
{
    STANDIN("devicestub/module/Io", "openOutPort", "([I[II)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_OutPort_closeOutPort(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "closeOutPort", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_OutPort_setOutPortValue(JNIEnv *env, jclass self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Io", "setOutPortValue", "(II)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_OutPort_getOutPortValue(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Io", "getOutPortValue", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_StartStopPulseCounter_openStartStopPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "openStartStopPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_StartStopPulseCounter_closeStartStopPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "closeStartStopPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_StartStopPulseCounter_startStartStopPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "startStartStopPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_StartStopPulseCounter_resumeStartStopPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "resumeStartStopPctr", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_StartStopPulseCounter_stopStartStopPctr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "stopStartStopPctr", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_io_StartStopPulseCounter_getStartStopPctrValue(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Io", "getStartStopPctrValue", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_io_StartStopPulseCounter_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Io", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}
