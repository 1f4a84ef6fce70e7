package com.telnolin.android.utils;

import com.telnolin.android.internal.utils.Log;

/**
 * Public entry to the libraries' logging: the implementation set here receives every log line.
 */
public final class TorrilixLog {

	private TorrilixLog() {
	}

	/**
	 * {@code null} switches logging off.
	 */
	public static void setImplementation(TorrilixLogImplementation implementation) {
		Log.setImplementation(implementation);
	}
}
