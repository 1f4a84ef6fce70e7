package com.telnolin.android.internal.utils.updating;

/**
 * Thrown when the main update file cannot be parsed.
 */
public final class MainFileParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public MainFileParserException(String message) {
		super(message);
	}
}
