package com.telnolin.android.commonappcomponents;

/**
 * The version number of the common app components
 */
public final class LibsVersionNumber {

	private LibsVersionNumber() {
	}

	public static String get() {
		// Fixed literal; changing the library version means editing it here.
		return "1.4.38";
	}
}
