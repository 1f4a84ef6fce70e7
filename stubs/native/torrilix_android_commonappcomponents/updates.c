/*
 * Stand-in for the update functions of the vendor's native library
 * libtorrilix_android_commonappcomponents (loaded by CommonAppInitialization): engine meta data,
 * local engine version, install/rescue/revert/delete of an engine, check of a downloaded diff,
 * MainFileUrl's URL parameters A and B and TestUpdateServerReceiver's sender check. Engines are
 * the plain-text files of FORMAT.md (README), "TORRILIX-ENGINE <name> <version>", kept in the
 * engine directory as <directory>/scanengine and <directory>/antispamengine (the previous one as
 * <name>.previous); an engine diff is a TORRILIX-DIFF file applied to the engine file.
 */
#include "../torrilix_android_databaseupdates/textfiles.h"
#include <unistd.h>

/* set by common.c (setUniqueDeviceIdImpl / setAndroidIdImpl); absent or NULL means not set */
extern char *torrilix_unique_device_id __attribute__((weak));
extern char *torrilix_android_id __attribute__((weak));

/* EngineType: ANTISPAMENGINE 0, SCANENGINE 1 */
static const char *engine_name(int engineType)
{
    return engineType == 1 ? "scanengine" : "antispamengine";
}

static char *engine_file(JNIEnv *env, jstring directory, int engineType, const char *suffix)
{
    char *dir = c_string(env, directory);
    size_t size = strlen(dir) + 40;
    char *path = malloc(size);
    snprintf(path, size, "%s/%s%s", dir, engine_name(engineType), suffix);
    free(dir);
    return path;
}

/* the version of an engine file of the given type, or -1 */
static int read_engine_version(const char *path, int engineType)
{
    lines_t l;
    char name[32], rest;
    int version = -1;
    if (!read_lines(path, &l))
        return -1;
    if (l.count == 0 || sscanf(l.line[0], "TORRILIX-ENGINE %31s %d %c", name, &version, &rest) != 2
            || strcmp(name, engine_name(engineType)) != 0 || version <= 0)
        version = -1;
    free_lines(&l);
    return version;
}

/* new ScanEngineMetaData / AntiSpamEngineMetaData(build, "1.05.0" for build 105) */
static jobject engine_meta_data(JNIEnv *env, jstring directory, int engineType, const char *className)
{
    char *path = engine_file(env, directory, engineType, "");
    int version = read_engine_version(path, engineType);
    char formatted[32];
    jclass metaDataClass;
    free(path);
    if (version == -1)
        return NULL;
    snprintf(formatted, sizeof formatted, "%d.%02d.0", version / 100, version % 100);
    metaDataClass = (*env)->FindClass(env, className);
    if (metaDataClass == NULL)
        return NULL;
    return (*env)->NewObject(env, metaDataClass, (*env)->GetMethodID(env, metaDataClass, "<init>", "(JLjava/lang/String;)V"),
            (jlong) version, (*env)->NewStringUTF(env, formatted));
}

JNIEXPORT jobject JNICALL Java_com_telnolin_android_commonappcomponents_updates_CommonAppUpdater_getScanEngineMetaDataImpl(JNIEnv *env, jclass c, jstring path)
{
    return engine_meta_data(env, path, 1, "com/telnolin/android/commonappcomponents/updates/ScanEngineMetaData");
}

JNIEXPORT jobject JNICALL Java_com_telnolin_android_commonappcomponents_updates_CommonAppUpdater_getAntiSpamEngineMetaDataImpl(JNIEnv *env, jclass c, jstring path)
{
    return engine_meta_data(env, path, 0, "com/telnolin/android/commonappcomponents/updates/AntiSpamEngineMetaData");
}

JNIEXPORT jint JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_getLocalEngineVersionImpl(JNIEnv *env, jclass c, jstring enginePath, jint engineType)
{
    char *path = engine_file(env, enginePath, engineType, "");
    int version = read_engine_version(path, engineType);
    free(path);
    return version;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_isDownloadedFileValidImpl(JNIEnv *env, jclass c, jstring downloadedFilePath, jint ownVersion, jint targetVersion)
{
    char *path = c_string(env, downloadedFilePath);
    lines_t diff;
    int ok = read_lines(path, &diff);
    free(path);
    if (!ok)
        return JNI_FALSE;
    ok = is_valid_diff(&diff, ownVersion, targetVersion);
    free_lines(&diff);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* a whole engine file of this type is copied into place; a diff is applied to the installed engine */
JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_installBinaryImpl(JNIEnv *env, jclass c, jstring engineDirectoryPath, jstring downloadedFilePath, jint engineType)
{
    char *engine = engine_file(env, engineDirectoryPath, engineType, "");
    char *temporary = engine_file(env, engineDirectoryPath, engineType, ".new");
    char *downloaded = c_string(env, downloadedFilePath);
    lines_t diff, old;
    int ok = 0, oldVersion, newVersion;
    if (read_engine_version(downloaded, engineType) != -1) {
        ok = copy_file(downloaded, temporary);
    } else if (read_lines(downloaded, &diff)) {
        if (diff.count > 0 && sscanf(diff.line[0], "TORRILIX-DIFF %d %d", &oldVersion, &newVersion) == 2
                && is_valid_diff(&diff, read_engine_version(engine, engineType), newVersion) && read_lines(engine, &old)) {
            char header[64];
            snprintf(header, sizeof header, "TORRILIX-ENGINE %s %d", engine_name(engineType), newVersion);
            ok = apply_diff(&old, &diff, header, temporary);
            free_lines(&old);
        }
        free_lines(&diff);
    }
    ok = ok && rename(temporary, engine) == 0;
    if (!ok)
        unlink(temporary);
    free(engine);
    free(temporary);
    free(downloaded);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_rescueEngineForUpdateImpl(JNIEnv *env, jclass c, jstring enginePath, jint engineType)
{
    char *engine = engine_file(env, enginePath, engineType, "");
    char *previous = engine_file(env, enginePath, engineType, ".previous");
    if (access(engine, F_OK) == 0)
        copy_file(engine, previous);
    free(engine);
    free(previous);
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_revertEngineImpl(JNIEnv *env, jclass c, jstring enginePath, jstring fallbackEnginePath, jint engineType)
{
    char *engine = engine_file(env, enginePath, engineType, "");
    char *previous = engine_file(env, fallbackEnginePath, engineType, ".previous");
    int ok = read_engine_version(previous, engineType) != -1 && copy_file(previous, engine);
    free(engine);
    free(previous);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_telnolin_android_commonappcomponents_updates_engines_EngineUpdateTask_deletePreviousEngineImpl(JNIEnv *env, jclass c, jstring enginePath, jint engineType)
{
    char *previous = engine_file(env, enginePath, engineType, ".previous");
    unlink(previous);
    free(previous);
}

/* A: the unique device id, B: the Android id, as handed to the library; null when not set */
JNIEXPORT jstring JNICALL Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterAImpl(JNIEnv *env, jclass c)
{
    return &torrilix_unique_device_id != NULL && torrilix_unique_device_id != NULL ? (*env)->NewStringUTF(env, torrilix_unique_device_id) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_telnolin_android_internal_utils_updating_MainFileUrl_getUpdateUrlParameterBImpl(JNIEnv *env, jclass c)
{
    return &torrilix_android_id != NULL && torrilix_android_id != NULL ? (*env)->NewStringUTF(env, torrilix_android_id) : NULL;
}

/* The vendor's test tool signs its broadcasts with a key this replacement does not have: no sender is accepted. */
JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_updates_TestUpdateServerReceiver_verifyIntentSenderImpl(JNIEnv *env, jclass c, jstring verificationData)
{
    return JNI_FALSE;
}
