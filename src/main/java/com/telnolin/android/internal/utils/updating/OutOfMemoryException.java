package com.telnolin.android.internal.utils.updating;

/**
 * Thrown during an update when the memory ran out during a download.
 */
public final class OutOfMemoryException extends Exception {
	private static final long serialVersionUID = 1L;
}
