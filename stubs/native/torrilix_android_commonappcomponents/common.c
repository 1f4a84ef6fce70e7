/*
 * Stand-in for the native library torrilix_android_commonappcomponents (the original is not
 * available): written for this project from the Java callers. It keeps the device id and the
 * Android id that the app hands in, and writes the password-protected zip of the log file
 * (a zip archive of one stored entry under the traditional PKWARE encryption, written from the
 * published zip format description). The update functions of this library are in another file
 * of this folder.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

/* The ids as last set from Java; NULL until then. Other files of this library may read them. */
char *torrilix_unique_device_id = NULL;
char *torrilix_android_id = NULL;

static jboolean set_string(JNIEnv *env, jstring value, char **target)
{
	const char *chars;
	char *copy;

	if (value == NULL)
		return JNI_FALSE;
	chars = (*env)->GetStringUTFChars(env, value, NULL);
	if (chars == NULL)
		return JNI_FALSE;
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	if (copy == NULL)
		return JNI_FALSE;
	free(*target);
	*target = copy;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_CommonAppInitialization_setUniqueDeviceIdImpl(JNIEnv *env, jclass cls, jstring id)
{
	return set_string(env, id, &torrilix_unique_device_id);
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_CommonAppInitialization_setAndroidIdImpl(JNIEnv *env, jclass cls, jstring id)
{
	return set_string(env, id, &torrilix_android_id);
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_internal_utils_DeviceIdSetter_setUniqueDeviceIdImpl(JNIEnv *env, jclass cls, jstring id)
{
	return set_string(env, id, &torrilix_unique_device_id);
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_internal_utils_AndroidIdSetter_setAndroidIdImpl(JNIEnv *env, jclass cls, jstring id)
{
	return set_string(env, id, &torrilix_android_id);
}

/* ---- zip with traditional PKWARE encryption ---- */

static unsigned long crc_table[256];

static void make_crc_table(void)
{
	unsigned long c;
	int n, k;

	for (n = 0; n < 256; n++) {
		c = (unsigned long) n;
		for (k = 0; k < 8; k++)
			c = (c & 1) ? 0xedb88320UL ^ (c >> 1) : c >> 1;
		crc_table[n] = c;
	}
}

static unsigned long crc_byte(unsigned long crc, unsigned char b)
{
	return crc_table[(crc ^ b) & 0xff] ^ (crc >> 8);
}

struct keys {
	unsigned long k0, k1, k2;
};

static void update_keys(struct keys *k, unsigned char plain)
{
	k->k0 = crc_byte(k->k0, plain);
	k->k1 = ((k->k1 + (k->k0 & 0xff)) * 134775813UL + 1) & 0xffffffffUL;
	k->k2 = crc_byte(k->k2, (unsigned char) (k->k1 >> 24));
}

static unsigned char encrypt_byte(struct keys *k, unsigned char plain)
{
	unsigned int temp = (unsigned int) ((k->k2 | 2) & 0xffff);
	unsigned char cipher = plain ^ (unsigned char) ((temp * (temp ^ 1)) >> 8);

	update_keys(k, plain);
	return cipher;
}

static void put16(unsigned char *p, unsigned int v)
{
	p[0] = v & 0xff;
	p[1] = (v >> 8) & 0xff;
}

static void put32(unsigned char *p, unsigned long v)
{
	put16(p, v & 0xffff);
	put16(p + 2, (v >> 16) & 0xffff);
}

static void random_bytes(unsigned char *buffer, size_t length)
{
	FILE *f = fopen("/dev/urandom", "rb");
	size_t n = 0;
	size_t i;

	if (f != NULL) {
		n = fread(buffer, 1, length, f);
		fclose(f);
	}
	if (n < length) {
		srand((unsigned) time(NULL));
		for (i = n; i < length; i++)
			buffer[i] = (unsigned char) rand();
	}
}

/* Reads the whole file; returns NULL on failure. */
static unsigned char *read_file(const char *path, unsigned long *size, time_t *mtime)
{
	struct stat st;
	FILE *f;
	unsigned char *data;

	if (stat(path, &st) != 0 || (unsigned long long) st.st_size > 0xfffffff0ULL)
		return NULL;
	f = fopen(path, "rb");
	if (f == NULL)
		return NULL;
	data = malloc(st.st_size > 0 ? (size_t) st.st_size : 1);
	if (data != NULL && fread(data, 1, (size_t) st.st_size, f) != (size_t) st.st_size) {
		free(data);
		data = NULL;
	}
	fclose(f);
	*size = (unsigned long) st.st_size;
	*mtime = st.st_mtime;
	return data;
}

static int zip_file(const char *source, const char *destination, const char *password)
{
	unsigned long size, crc = 0xffffffffUL, i;
	time_t mtime;
	struct tm tm;
	unsigned int dos_time, dos_date;
	const char *name = strrchr(source, '/');
	size_t name_length;
	unsigned char header[12], local[30], central[46], end[22];
	struct keys k = { 0x12345678UL, 0x23456789UL, 0x34567890UL };
	unsigned char *data;
	const char *p;
	FILE *out;
	int ok;

	name = name != NULL ? name + 1 : source;
	name_length = strlen(name);
	data = read_file(source, &size, &mtime);
	if (data == NULL)
		return 0;

	if (crc_table[1] == 0)
		make_crc_table();
	for (i = 0; i < size; i++)
		crc = crc_byte(crc, data[i]);
	crc ^= 0xffffffffUL;

	localtime_r(&mtime, &tm);
	if (tm.tm_year < 80) {
		tm.tm_year = 80;
		tm.tm_mon = 0;
		tm.tm_mday = 1;
	}
	dos_time = (tm.tm_hour << 11) | (tm.tm_min << 5) | (tm.tm_sec / 2);
	dos_date = ((tm.tm_year - 80) << 9) | ((tm.tm_mon + 1) << 5) | tm.tm_mday;

	/* The keys start from the password; the 12-byte header ends with the CRC's high byte, which
	 * lets a reader check the password. */
	for (p = password; *p != '\0'; p++)
		update_keys(&k, (unsigned char) *p);
	random_bytes(header, 11);
	header[11] = (unsigned char) (crc >> 24);
	for (i = 0; i < 12; i++)
		header[i] = encrypt_byte(&k, header[i]);
	for (i = 0; i < size; i++)
		data[i] = encrypt_byte(&k, data[i]);

	/* local file header: version 2.0, flag bit 0 = encrypted, method 0 = stored */
	put32(local, 0x04034b50UL);
	put16(local + 4, 20);
	put16(local + 6, 1);
	put16(local + 8, 0);
	put16(local + 10, dos_time);
	put16(local + 12, dos_date);
	put32(local + 14, crc);
	put32(local + 18, size + 12);
	put32(local + 22, size);
	put16(local + 26, (unsigned int) name_length);
	put16(local + 28, 0);

	put32(central, 0x02014b50UL);
	put16(central + 4, (3 << 8) | 20);
	memcpy(central + 6, local + 4, 26);
	put16(central + 32, 0);
	put16(central + 34, 0);
	put16(central + 36, 0);
	put32(central + 38, 0100644UL << 16);
	put32(central + 42, 0);

	put32(end, 0x06054b50UL);
	put16(end + 4, 0);
	put16(end + 6, 0);
	put16(end + 8, 1);
	put16(end + 10, 1);
	put32(end + 12, 46 + name_length);
	put32(end + 16, 30 + name_length + 12 + size);
	put16(end + 20, 0);

	out = fopen(destination, "wb");
	if (out == NULL) {
		free(data);
		return 0;
	}
	ok = fwrite(local, 1, 30, out) == 30
		&& fwrite(name, 1, name_length, out) == name_length
		&& fwrite(header, 1, 12, out) == 12
		&& fwrite(data, 1, size, out) == size
		&& fwrite(central, 1, 46, out) == 46
		&& fwrite(name, 1, name_length, out) == name_length
		&& fwrite(end, 1, 22, out) == 22;
	ok = (fclose(out) == 0) && ok;
	free(data);
	if (!ok)
		remove(destination);
	return ok;
}

JNIEXPORT jboolean JNICALL Java_com_telnolin_android_commonappcomponents_log_LogFileSender_zipLogFile(JNIEnv *env, jclass cls, jstring source, jstring destination, jstring password)
{
	const char *s, *d, *p;
	int ok = 0;

	if (source == NULL || destination == NULL || password == NULL)
		return JNI_FALSE;
	s = (*env)->GetStringUTFChars(env, source, NULL);
	d = (*env)->GetStringUTFChars(env, destination, NULL);
	p = (*env)->GetStringUTFChars(env, password, NULL);
	if (s != NULL && d != NULL && p != NULL)
		ok = zip_file(s, d, p);
	if (s != NULL)
		(*env)->ReleaseStringUTFChars(env, source, s);
	if (d != NULL)
		(*env)->ReleaseStringUTFChars(env, destination, d);
	if (p != NULL)
		(*env)->ReleaseStringUTFChars(env, password, p);
	return ok ? JNI_TRUE : JNI_FALSE;
}
