package com.telnolin.android.utils;

/**
 * Receives the log lines of the libraries, one method per level.
 */
public interface TorrilixLogImplementation {

	void d(String message);

	void i(String message);

	void w(String message);

	void e(String message);
}
