package com.telnolin.android.databaseupdates;

/**
 * Thrown when the signature database file does not exist.
 */
public final class TorrilixDatabaseFileNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;
}
