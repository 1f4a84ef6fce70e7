package com.telnolin.android.utils;

/**
 * Thrown when the app's AndroidManifest lacks a component or permission that a feature needs.
 */
public final class ManifestRequirementsNotMetException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ManifestRequirementsNotMetException(String message) {
		super(message);
	}
}
