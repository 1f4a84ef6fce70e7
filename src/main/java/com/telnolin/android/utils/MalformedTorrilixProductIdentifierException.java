package com.telnolin.android.utils;

/**
 * Thrown when a product identifier handed to an updater is not well formed.
 */
public final class MalformedTorrilixProductIdentifierException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MalformedTorrilixProductIdentifierException(String productIdentifier) {
		super(productIdentifier);
	}
}
