// Stand-in device, the cellular module's native layer (landmark stores and coordinate math): each native forwards to the static method of the same name in devicestub.module.
#include "standin.h"

JNIEXPORT jdouble JNICALL Java_com_galsatia_java_lang_Math_atan2(JNIEnv *env, jclass self, jdouble a0, jdouble a1)
{
    STANDIN("devicestub/module/Platform", "atan2", "(DD)D", 0);
    return (*env)->CallStaticDoubleMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jdouble JNICALL Java_com_galsatia_java_lang_Math_atan(JNIEnv *env, jclass self, jdouble a0)
{
    STANDIN("devicestub/module/Platform", "atan", "(D)D", 0);
    return (*env)->CallStaticDoubleMethod(env, c_, m_, a0);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsGetCategories(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsGetCategories", "(Ljava/lang/String;Lcom/galsatia/location/j2me/CategoryData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsCreateLandmarkStore(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsCreateLandmarkStore", "(Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsDeleteLandmarkStore(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsDeleteLandmarkStore", "(Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsListLandmarkStores(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsListLandmarkStores", "(Lcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsAddLandmark(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsAddLandmark", "(Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsGetAllLandmarks(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsGetAllLandmarks", "(Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsGetNameCatLandmarks(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2, jobject a3)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsGetNameCatLandmarks", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1, a2, a3);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsGetRangeLandmarks(JNIEnv *env, jclass self, jobject a0, jobject a1, jdouble a2, jdouble a3, jdouble a4, jdouble a5, jobject a6)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsGetRangeLandmarks", "(Ljava/lang/String;Ljava/lang/String;DDDDLcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1, a2, a3, a4, a5, a6);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsUpdateLandmark(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsUpdateLandmark", "(Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsDeleteLandmark(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsDeleteLandmark", "(Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsAddCategory(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsAddCategory", "(Ljava/lang/String;Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsDeleteCategory(JNIEnv *env, jclass self, jobject a0, jobject a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsDeleteCategory", "(Ljava/lang/String;Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsRemoveLandmarkFromCategory(JNIEnv *env, jclass self, jobject a0, jobject a1, jobject a2)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsRemoveLandmarkFromCategory", "(Ljava/lang/String;Lcom/galsatia/location/j2me/LandmarkData;Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1, a2);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAl_1LmsIsLandmarkStoreAvailable(JNIEnv *env, jclass self, jobject a0)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAl_LmsIsLandmarkStoreAvailable", "(Ljava/lang/String;)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0);
}

JNIEXPORT jbyte JNICALL Java_com_galsatia_location_j2me_NativeLcsMethods_nLcsAlLandmarkExistsInStore(JNIEnv *env, jclass self, jobject a0, jchar a1)
{
    STANDIN("devicestub/module/Landmarks", "nLcsAlLandmarkExistsInStore", "(Ljava/lang/String;C)B", 0);
    return (*env)->CallStaticByteMethod(env, c_, m_, a0, a1);
}
