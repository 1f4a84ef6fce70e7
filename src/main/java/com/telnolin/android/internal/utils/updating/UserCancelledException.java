package com.telnolin.android.internal.utils.updating;

/**
 * Thrown during an update when the user cancelled the update.
 */
public final class UserCancelledException extends Exception {
	private static final long serialVersionUID = 1L;
}
