/*
 * Replacement of the native licence-store library torrilix_android_ikaruslicensing (the vendor's
 * library can't be had). It holds the native methods that
 * com.telnolin.android.ikaruslicensing.TorrilixLicenseStoreBackend declares. It never finds a
 * licence valid, imports no licence and so has no licence meta data or features to give; it only
 * deletes the licence store file.
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_ikaruslicensing_TorrilixLicenseStoreBackend_isValidImpl(
        JNIEnv *env, jclass clazz, jstring product, jstring licenseStoreFilePath,
        jboolean useBackwardCompatibility, jobjectArray userMailAddresses, jstring db, jstring imei)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_ikaruslicensing_TorrilixLicenseStoreBackend_importFromStringImpl(
        JNIEnv *env, jclass clazz, jstring serialNumber, jstring licenseStoreFilePath, jstring imei)
{
    return JNI_FALSE;
}

/* An empty set: no licence, no licensed features. */
JNIEXPORT jobject JNICALL
Java_com_telnolin_android_ikaruslicensing_TorrilixLicenseStoreBackend_getFeaturesImpl(
        JNIEnv *env, jclass clazz, jstring product, jstring licenseStoreFilePath,
        jboolean useBackwardCompatibility, jstring imei)
{
    jclass hashSet = (*env)->FindClass(env, "java/util/HashSet");
    if (hashSet == NULL) {
        return NULL;
    }
    jmethodID constructor = (*env)->GetMethodID(env, hashSet, "<init>", "()V");
    if (constructor == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, hashSet, constructor);
}

JNIEXPORT jobject JNICALL
Java_com_telnolin_android_ikaruslicensing_TorrilixLicenseStoreBackend_getLicenseMetaDataImpl(
        JNIEnv *env, jclass clazz, jstring product, jstring licenseStoreFilePath,
        jboolean useBackwardCompatibility, jstring imei)
{
    return NULL;
}

/* True when the store file is gone afterwards, also when there was none. */
JNIEXPORT jboolean JNICALL
Java_com_telnolin_android_ikaruslicensing_TorrilixLicenseStoreBackend_deleteImpl(
        JNIEnv *env, jclass clazz, jstring licenseStoreFilePath)
{
    const char *path = (*env)->GetStringUTFChars(env, licenseStoreFilePath, NULL);
    if (path == NULL) {
        return JNI_FALSE;
    }
    int removed = remove(path) == 0 || errno == ENOENT;
    (*env)->ReleaseStringUTFChars(env, licenseStoreFilePath, path);
    return removed ? JNI_TRUE : JNI_FALSE;
}
