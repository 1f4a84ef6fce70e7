package com.telnolin.android.internal.utils.password;

/**
 * Thrown when a password is to be checked or used but none has been saved.
 */
public final class NoTorrilixPasswordAvailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NoTorrilixPasswordAvailableException() {
		super("No password available");
	}
}
