/*
 * Forwards the given device id to a native method and discards its boolean result.
 */
package com.telnolin.android.internal.utils;

public class DeviceIdSetter {
	private DeviceIdSetter() {
	}

	public static void set(String deviceId) {
		setUniqueDeviceIdImpl(deviceId);
	}

	private static native boolean setUniqueDeviceIdImpl(String uniqueDeviceId);
}
