/*
 * Forwards the given Android id to a native method and discards its boolean result.
 */
package com.telnolin.android.internal.utils;

public class AndroidIdSetter {
	private AndroidIdSetter() {
	}
	
	public static void set(String androidId) {
		setAndroidIdImpl(androidId);
	}

	private static native boolean setAndroidIdImpl(String androidId);

}
