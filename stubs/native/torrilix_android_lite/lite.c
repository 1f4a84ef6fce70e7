/*
 * Stand-in for the native library torrilix_android_lite (the original is not available): written
 * for this project from the Java caller. LiteLogFileSender.getLogPasswordImpl returns the password
 * of the zipped log file; it is derived from the class that asks for it: the 64-bit FNV-1a hash of
 * its fully qualified name, as 16 lower-case hex digits.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_telnolin_android_lite_LiteLogFileSender_getLogPasswordImpl(JNIEnv *env, jclass cls)
{
	jclass class_class = (*env)->GetObjectClass(env, cls);
	jmethodID get_name = (*env)->GetMethodID(env, class_class, "getName", "()Ljava/lang/String;");
	jstring name;
	const char *chars;
	const unsigned char *p;
	unsigned long long hash = 0xcbf29ce484222325ULL;
	char password[17];

	if (get_name == NULL)
		return NULL;
	name = (jstring) (*env)->CallObjectMethod(env, cls, get_name);
	if (name == NULL)
		return NULL;
	chars = (*env)->GetStringUTFChars(env, name, NULL);
	if (chars == NULL)
		return NULL;
	for (p = (const unsigned char *) chars; *p != '\0'; p++) {
		hash ^= *p;
		hash *= 0x100000001b3ULL;
	}
	(*env)->ReleaseStringUTFChars(env, name, chars);
	snprintf(password, sizeof password, "%016llx", hash);
	return (*env)->NewStringUTF(env, password);
}
