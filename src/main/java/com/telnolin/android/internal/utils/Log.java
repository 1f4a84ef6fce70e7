/*
 * Static logging facade that forwards to a pluggable TorrilixLogImplementation and drops every
 * message while none is set. Each message is prefixed with the caller's class and method, taken
 * from the stack trace. The variants that take an exception append its stack trace.
 */
package com.telnolin.android.internal.utils;

import com.telnolin.android.utils.TorrilixLogImplementation;

public final class Log {

	private Log() {
	}

	/**
	 * Volatile, so an implementation set on one thread is seen by the others. Each method copies
	 * the field into a local so the null check and the call use the same instance.
	 */
	private static volatile TorrilixLogImplementation implementation = null;

	private static String getCallingMethodName() {

		try {
			// Depth 4 assumes exactly this chain: getCallingMethodName is called directly from one
			// of the public Log methods, which the logging code called. Adding a wrapper layer
			// would shift the frame and name the wrong caller.
			StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
			return caller.getClassName() + "." + caller.getMethodName();
		} catch (Exception e) {
			String errorMessage = "Unknown TORRILIX class or method:\n" + android.util.Log.getStackTraceString(e);
			return errorMessage;
		}

	}

	public static void setImplementation(TorrilixLogImplementation implementation) {
		Log.implementation = implementation;
	}

	public static void w(String message, Exception e) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.w(getCallingMethodName() + ": " + message + "\n"
					+ android.util.Log.getStackTraceString(e));
		}
	}

	public static void e(String message, Exception e) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.e(getCallingMethodName() + ": " + message + "\n"
					+ android.util.Log.getStackTraceString(e));
		}
	}

	public static void i(String message) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.i(getCallingMethodName() + ": " + message);
		}
	}

	public static void w(String message) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.w(getCallingMethodName() + ": " + message);
		}
	}

	public static void e(String message) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.e(getCallingMethodName() + ": " + message);
		}
	}

	public static void d(String message) {
		TorrilixLogImplementation implementation = Log.implementation;
		if (implementation != null) {
			implementation.d(getCallingMethodName() + ": " + message);
		}
	}

}
