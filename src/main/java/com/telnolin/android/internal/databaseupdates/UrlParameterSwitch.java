package com.telnolin.android.internal.databaseupdates;

/**
 * Decides whether the database updater adds its own URL parameter "C" (the local database
 * version) to the main file URL. An app that sends its own "C" switches the default off first.
 */
public final class UrlParameterSwitch {
	private static volatile boolean useDefaultParameterC = true;

	private UrlParameterSwitch() {
	}

	public static void disableDefaultUrlParameterC() {
		useDefaultParameterC = false;
	}

	public static boolean useDefaultParameterC() {
		return useDefaultParameterC;
	}
}
