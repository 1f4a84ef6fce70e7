package com.telnolin.android.internal.utils.updating;

/**
 * Thrown during an update when a local file could not be created, written or read.
 */
public final class FileSystemException extends Exception {
	private static final long serialVersionUID = 1L;
}
