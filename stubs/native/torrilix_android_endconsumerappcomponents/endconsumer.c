/*
 * Stand-in for the native library torrilix_android_endconsumerappcomponents (the original is not
 * available): EndConsumerAppInitialization loads it, and no Java class declares a native method
 * of it, so it only tells the VM the JNI version it was built for.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
