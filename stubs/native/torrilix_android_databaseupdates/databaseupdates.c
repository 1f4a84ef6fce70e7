/*
 * Stand-in for the vendor's native library libtorrilix_android_databaseupdates (loaded by
 * TorrilixDatabaseUpdater): reads, checks and patches the plain-text signature database of
 * FORMAT.md (README):
 *     TORRILIX-DB <version> <creation-date yyyy-MM-dd>
 *     S <signature-name> <InfectionType name> <hex bytes>
 *     U <signature-name> <url-part>
 */
#include "textfiles.h"

/* checks the whole database; gives its version and creation time (ms since 1970, UTC) or 0 */
static int read_database(const char *path, int *version, jlong *creationTime)
{
    lines_t l;
    struct tm date;
    char rest;
    int i, ok;
    if (!read_lines(path, &l))
        return 0;
    memset(&date, 0, sizeof date);
    ok = l.count > 0
        && sscanf(l.line[0], "TORRILIX-DB %d %4d-%2d-%2d %c", version, &date.tm_year, &date.tm_mon, &date.tm_mday, &rest) == 4
        && *version > 0 && date.tm_mon >= 1 && date.tm_mon <= 12 && date.tm_mday >= 1 && date.tm_mday <= 31;
    for (i = 1; ok && i < l.count; i++)
        ok = is_ignored(l.line[i]) || ((l.line[i][0] == 'S' || l.line[i][0] == 'U') && l.line[i][1] == ' ');
    free_lines(&l);
    if (!ok)
        return 0;
    date.tm_year -= 1900;
    date.tm_mon -= 1;
    *creationTime = (jlong) timegm(&date) * 1000;
    return 1;
}

JNIEXPORT jobject JNICALL Java_com_telnolin_android_databaseupdates_TorrilixDatabaseUpdater_getDatabaseMetaDataImpl(JNIEnv *env, jclass c, jstring databasePath)
{
    char *path = c_string(env, databasePath);
    int version;
    jlong creationTime;
    int ok = read_database(path, &version, &creationTime);
    jclass metaDataClass;
    free(path);
    if (!ok)
        return NULL;
    metaDataClass = (*env)->FindClass(env, "com/telnolin/android/databaseupdates/TorrilixDatabaseMetaData");
    if (metaDataClass == NULL)
        return NULL;
    return (*env)->NewObject(env, metaDataClass, (*env)->GetMethodID(env, metaDataClass, "<init>", "(IJ)V"), (jint) version, creationTime);
}

JNIEXPORT jint JNICALL Java_com_telnolin_android_databaseupdates_CommonDatabaseUpdateTask_getLocalDatabaseVersionImpl(JNIEnv *env, jclass c, jstring databasePath)
{
    char *path = c_string(env, databasePath);
    int version;
    jlong creationTime;
    int ok = read_database(path, &version, &creationTime);
    free(path);
    return ok ? version : -1;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_databaseupdates_DatabaseUpdateTask_isValidDatabaseDiffFileImpl(JNIEnv *env, jclass c, jint oldVersion, jint newVersion, jstring diffPath)
{
    char *path = c_string(env, diffPath);
    lines_t diff;
    int ok = read_lines(path, &diff);
    free(path);
    if (!ok)
        return JNI_FALSE;
    ok = is_valid_diff(&diff, oldVersion, newVersion);
    free_lines(&diff);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* the old database, header replaced by the new version created today, minus '-' and plus '+' lines */
JNIEXPORT jboolean JNICALL Java_com_telnolin_android_databaseupdates_DatabaseUpdateTask_patchDatabaseImpl(JNIEnv *env, jclass c, jstring oldDatabasePath, jstring newDatabasePath, jstring diffPath)
{
    char *oldPath = c_string(env, oldDatabasePath), *newPath = c_string(env, newDatabasePath), *dPath = c_string(env, diffPath);
    lines_t old, diff;
    int ok = 0, oldVersion, newVersion, version;
    jlong creationTime;
    if (read_database(oldPath, &version, &creationTime) && read_lines(dPath, &diff)) {
        if (diff.count > 0 && sscanf(diff.line[0], "TORRILIX-DIFF %d %d", &oldVersion, &newVersion) == 2
                && is_valid_diff(&diff, version, newVersion) && read_lines(oldPath, &old)) {
            char header[64];
            time_t now = time(NULL);
            struct tm today;
            gmtime_r(&now, &today);
            snprintf(header, sizeof header, "TORRILIX-DB %d %04d-%02d-%02d", newVersion, today.tm_year + 1900, today.tm_mon + 1, today.tm_mday);
            ok = apply_diff(&old, &diff, header, newPath);
            free_lines(&old);
        }
        free_lines(&diff);
    }
    free(oldPath);
    free(newPath);
    free(dPath);
    return ok ? JNI_TRUE : JNI_FALSE;
}
