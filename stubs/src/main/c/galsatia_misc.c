// Stand-in device, the cellular module's native layer (watchdogs, network extensions, firewall, PSK store, OMA-DM, runtime, serial settings, configuration, PWM): each native forwards to the static method of the same name in devicestub.module.
#include "standin.h"

JNIEXPORT jint JNICALL Java_com_galsatia_config_ScfgNvMgr_getUrcRinglineActiveTime0(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "getUrcRinglineActiveTime0", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_config_ScfgNvMgr_getUrcRingline0(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "getUrcRingline0", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_internal_Jfw_nativeIsEnabled(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeIsEnabled", "()Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_Jfw_nativeSetRuleOnTop(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Network", "nativeSetRuleOnTop", "(Ljava/lang/String;)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_Jfw_nativeSetRuleAppend(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Network", "nativeSetRuleAppend", "(Ljava/lang/String;)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jobjectArray JNICALL Java_com_galsatia_internal_Jfw_nativeGetRules(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetRules", "()[Ljava/lang/String;", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_Jfw_nativeClearRules(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeClearRules", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_Jfw_nativeSetDefaultPol(JNIEnv *env, jclass self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Network", "nativeSetDefaultPol", "(II)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_internal_JsecObexState_nativeIsEnabled(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "obexEnabled", "()Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_usedMemory(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "usedMemory", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_freeMemory(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "freeMemory", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_totalMemoryNative(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "totalMemoryNative", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_usedMemoryNative(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "usedMemoryNative", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_freeMemoryNative(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "freeMemoryNative", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_dumpMemoryNative(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "dumpMemoryNative", "(I)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, a0);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_dumpMemoryPoolNative(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "dumpMemoryPoolNative", "(I)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, a0);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_dumpFallbackPoolNative(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "dumpFallbackPoolNative", "(I)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, a0);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_totalMemoryCompiler(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "totalMemoryCompiler", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_usedMemoryCompiler(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "usedMemoryCompiler", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_internal_Runtime2_freeMemoryCompiler(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "freeMemoryCompiler", "()J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_requestMipsLevel(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "requestMipsLevel", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_systemReset(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "systemReset", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_systemShutdown(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "systemShutdown", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_systemEnd(JNIEnv *env, jclass self, jboolean a0)
{
    STANDIN("devicestub/module/Platform", "systemEnd", "(Z)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_setMode(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "setMode", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_internal_Runtime2_getMode(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "getMode", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_internal_Runtime2_exit(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "exit", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1save(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Network", "native_save", "(Ljava/lang/Object;I)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1get_1client_1key(JNIEnv *env, jobject self, jint a0, jobject a1, jobjectArray a2)
{
    STANDIN("devicestub/module/Network", "native_get_client_key", "(Ljava/lang/Object;ILjava/lang/String;[Ljava/lang/Object;)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1set_1client_1key(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2, jbyteArray a3)
{
    STANDIN("devicestub/module/Network", "native_set_client_key", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;[B)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1remove_1client_1key(JNIEnv *env, jobject self, jint a0, jobject a1)
{
    STANDIN("devicestub/module/Network", "native_remove_client_key", "(Ljava/lang/Object;ILjava/lang/String;)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1);
}

JNIEXPORT jbyteArray JNICALL Java_com_galsatia_jsec_PSKImpl_native_1get_1server_1key(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2)
{
    STANDIN("devicestub/module/Network", "native_get_server_key", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;)[B", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1set_1server_1key(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2, jbyteArray a3)
{
    STANDIN("devicestub/module/Network", "native_set_server_key", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;[B)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1, a2, a3);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1remove_1server_1key(JNIEnv *env, jobject self, jint a0, jobject a1, jobject a2)
{
    STANDIN("devicestub/module/Network", "native_remove_server_key", "(Ljava/lang/Object;ILjava/lang/String;Ljava/lang/String;)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_jsec_PSKImpl_native_1get_1psk_1by_1index(JNIEnv *env, jobject self, jint a0, jint a1, jobjectArray a2)
{
    STANDIN("devicestub/module/Network", "native_get_psk_by_index", "(Ljava/lang/Object;II[Ljava/lang/Object;)Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_jsec_PSKImpl_native_1get_1psk_1num(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Network", "native_get_psk_num", "(Ljava/lang/Object;I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_FileExtension_nativeLastError(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Platform", "nativeLastError", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativePing(JNIEnv *env, jclass self, jobject a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6, jobject a7)
{
    STANDIN("devicestub/module/Network", "nativePing", "(Ljava/lang/String;IIIIIILcom/galsatia/misc/PingResponse;)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2, a3, a4, a5, a6, a7);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeLastNetError(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeLastNetError", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_NetExtension_nativeSetTcpNr(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "nativeSetTcpNr", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_NetExtension_nativeSetTcpOt(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "nativeSetTcpOt", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_NetExtension_nativeSetTcpSnr(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "nativeSetTcpSnr", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_NetExtension_nativeSetTcpSmrt(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "nativeSetTcpSmrt", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_NetExtension_nativeSetTcpIrt(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "nativeSetTcpIrt", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeGetTcpNr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetTcpNr", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeGetTcpOt(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetTcpOt", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeGetTcpSnr(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetTcpSnr", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeGetTcpSmrt(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetTcpSmrt", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_NetExtension_nativeGetTcpIrt(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "nativeGetTcpIrt", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jobject JNICALL Java_com_galsatia_misc_NetExtension_nativeHostByAddr(JNIEnv *env, jclass self, jobject a0, jint a1)
{
    STANDIN("devicestub/module/Network", "nativeHostByAddr", "(Ljava/lang/String;I)Ljava/lang/String;", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_Watchdog_nativeStart(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Watchdogs", "nativeStart", "(I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_Watchdog_nativeKick(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Watchdogs", "nativeKick", "()V");
    (*env)->CallStaticVoidMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_misc_Watchdog2_nativeStart(JNIEnv *env, jobject self, jint a0, jint a1)
{
    STANDIN("devicestub/module/Watchdogs", "nativeStart", "(Ljava/lang/Object;II)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0, a1);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_Watchdog2_nativeKick(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Watchdogs", "nativeKick", "(Ljava/lang/Object;I)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self, a0);
}

JNIEXPORT void JNICALL Java_com_galsatia_misc_Watchdog2_finalize_12(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Watchdogs", "finalize_2", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT jint JNICALL Java_com_galsatia_omadm_OmadmApiMngr_setOmadmAction(JNIEnv *env, jclass self, jint a0, jint a1, jint a2)
{
    STANDIN("devicestub/module/Network", "setOmadmAction", "(III)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_omadm_OmadmApiMngr_setOmadmNode(JNIEnv *env, jclass self, jbyteArray a0, jint a1, jbyteArray a2, jint a3, jint a4)
{
    STANDIN("devicestub/module/Network", "setOmadmNode", "([BI[BII)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2, a3, a4);
}

JNIEXPORT jobject JNICALL Java_com_galsatia_omadm_OmadmApiMngr_getOmadmNodeVal(JNIEnv *env, jclass self, jbyteArray a0, jint a1, jint a2)
{
    STANDIN("devicestub/module/Network", "getOmadmNodeVal", "([BII)Ljava/lang/String;", 0);
    return (*env)->CallStaticObjectMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_omadm_OmadmApiMngr_resetOmadmCli(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "resetOmadmCli", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_omadm_OmadmApiMngr_switchOmadmAcc(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Network", "switchOmadmAcc", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_omadm_OmadmApiMngr_getCurrentOmadmAcc(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "getCurrentOmadmAcc", "()I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_);
}

JNIEXPORT jboolean JNICALL Java_com_galsatia_omadm_OmadmApiMngr_isOmadmEnabled(JNIEnv *env, jclass self)
{
    STANDIN("devicestub/module/Network", "isOmadmEnabled", "()Z", 0);
    return (*env)->CallStaticBooleanMethod(env, c_, m_);
}

JNIEXPORT jint JNICALL Java_com_galsatia_serial_SerialSettings_setCharacterFramingMode(JNIEnv *env, jclass self, jint a0, jint a1, jint a2)
{
    STANDIN("devicestub/module/Platform", "setCharacterFramingMode", "(III)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_serial_SerialSettings_getCharacterFramingFormat(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "getCharacterFramingFormat", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_serial_SerialSettings_getCharacterFramingParity(JNIEnv *env, jclass self, jint a0)
{
    STANDIN("devicestub/module/Platform", "getCharacterFramingParity", "(I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, a0);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1tx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_tx", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1rx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_rx", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1tx_1count(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_tx_count", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1rx_1count(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_rx_count", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1reset_1max_1rx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_reset_max_rx", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT void JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1reset_1max_1tx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_reset_max_tx", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c_, m_, self);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1max_1rx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_max_rx", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT jlong JNICALL Java_com_galsatia_uta_cwm_cwm_1net_1stat_cwm_1get_1max_1tx(JNIEnv *env, jobject self)
{
    STANDIN("devicestub/module/Network", "cwm_get_max_tx", "(Ljava/lang/Object;)J", 0);
    return (*env)->CallStaticLongMethod(env, c_, m_, self);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmOpen(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Platform", "CwmPwmOpen", "(Ljava/lang/Object;I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmClose(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Platform", "CwmPwmClose", "(Ljava/lang/Object;I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmGetInfo(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jintArray a2, jintArray a3)
{
    STANDIN("devicestub/module/Platform", "CwmPwmGetInfo", "(Ljava/lang/Object;I[B[I[I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0, a1, a2, a3);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmStart(JNIEnv *env, jobject self, jint a0, jbyte a1, jint a2)
{
    STANDIN("devicestub/module/Platform", "CwmPwmStart", "(Ljava/lang/Object;IBI)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmStartEx(JNIEnv *env, jobject self, jint a0, jdouble a1, jint a2)
{
    STANDIN("devicestub/module/Platform", "CwmPwmStartEx", "(Ljava/lang/Object;IDI)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0, a1, a2);
}

JNIEXPORT jint JNICALL Java_com_galsatia_uta_cwm_cwm_1pwm_CwmPwmStop(JNIEnv *env, jobject self, jint a0)
{
    STANDIN("devicestub/module/Platform", "CwmPwmStop", "(Ljava/lang/Object;I)I", 0);
    return (*env)->CallStaticIntMethod(env, c_, m_, self, a0);
}
