package com.telnolin.android.internal.utils.updating;

/**
 * Thrown during an update when a network connection or download failed.
 */
public final class NetworkException extends Exception {
	private static final long serialVersionUID = 1L;
}
