/*
 * Stand-in for the vendor's native update code (shared by libtorrilix_android_databaseupdates and
 * the update part of libtorrilix_android_commonappcomponents): reading, checking and patching the
 * plain-text signature database, engine and diff files described in FORMAT.md (README).
 */
#ifndef TORRILIX_TEXTFILES_H
#define TORRILIX_TEXTFILES_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

/* the lines of a text file, without their line ends */
typedef struct {
    char **line;
    int count;
    char *data;
} lines_t;

static void free_lines(lines_t *l)
{
    free(l->line);
    free(l->data);
}

/* reads a whole file; returns 0 on failure */
static int read_lines(const char *path, lines_t *l)
{
    FILE *f = fopen(path, "rb");
    long size;
    char *p;
    if (f == NULL)
        return 0;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fseek(f, 0, SEEK_SET);
    l->data = malloc(size + 1);
    l->line = malloc(sizeof(char *) * (size + 1));
    l->count = 0;
    if (size < 0 || fread(l->data, 1, size, f) != (size_t) size) {
        fclose(f);
        free_lines(l);
        return 0;
    }
    fclose(f);
    l->data[size] = 0;
    for (p = l->data; *p != 0;) {
        char *end = strchr(p, '\n');
        l->line[l->count++] = p;
        if (end == NULL)
            break;
        if (end > p && end[-1] == '\r')
            end[-1] = 0;
        *end = 0;
        p = end + 1;
    }
    return 1;
}

static int is_ignored(const char *line)
{
    return line[0] == 0 || line[0] == '#';
}

/* "TORRILIX-DIFF <old> <new>" followed by "+ line" / "- line" lines */
static int is_valid_diff(const lines_t *l, int oldVersion, int newVersion)
{
    int o, n, i;
    char rest;
    if (l->count == 0 || sscanf(l->line[0], "TORRILIX-DIFF %d %d %c", &o, &n, &rest) != 2)
        return 0;
    if (o != oldVersion || n != newVersion)
        return 0;
    for (i = 1; i < l->count; i++)
        if (!is_ignored(l->line[i]) && !((l->line[i][0] == '+' || l->line[i][0] == '-') && l->line[i][1] == ' '))
            return 0;
    return 1;
}

/*
 * Writes to outPath the old file with its header replaced by newHeader, minus the diff's '-' lines,
 * plus its '+' lines. Fails when a line to remove is not in the old file.
 */
static int apply_diff(const lines_t *old, const lines_t *diff, const char *newHeader, const char *outPath)
{
    char *removed = calloc(old->count, 1);
    FILE *f;
    int i, j;
    for (i = 1; i < diff->count; i++) {
        if (diff->line[i][0] != '-')
            continue;
        for (j = 1; j < old->count; j++)
            if (!removed[j] && strcmp(old->line[j], diff->line[i] + 2) == 0)
                break;
        if (j == old->count) {
            free(removed);
            return 0;
        }
        removed[j] = 1;
    }
    f = fopen(outPath, "wb");
    if (f == NULL) {
        free(removed);
        return 0;
    }
    fprintf(f, "%s\n", newHeader);
    for (j = 1; j < old->count; j++)
        if (!removed[j])
            fprintf(f, "%s\n", old->line[j]);
    for (i = 1; i < diff->count; i++)
        if (diff->line[i][0] == '+')
            fprintf(f, "%s\n", diff->line[i] + 2);
    free(removed);
    return fclose(f) == 0;
}

static int __attribute__((unused)) copy_file(const char *from, const char *to)
{
    FILE *in = fopen(from, "rb"), *out;
    char buffer[8192];
    size_t n;
    if (in == NULL)
        return 0;
    out = fopen(to, "wb");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    while ((n = fread(buffer, 1, sizeof buffer, in)) > 0)
        fwrite(buffer, 1, n, out);
    fclose(in);
    return fclose(out) == 0;
}

/* a Java string as a malloc'ed C string */
static char *c_string(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

#endif
