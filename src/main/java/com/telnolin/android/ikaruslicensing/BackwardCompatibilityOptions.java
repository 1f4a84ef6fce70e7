package com.telnolin.android.ikaruslicensing;

/**
 * This enum specifies if the library should run in backward compatibility mode.
 */
public enum BackwardCompatibilityOptions {

	/**
	 * Only this value makes the backend pass true to the native license calls.
	 */
	BACKWARD_COMPATIBLE,

	NOT_BACKWARD_COMPATIBLE

}
