package com.telnolin.android.databaseupdates;

/**
 * Thrown when the signature database file exists but cannot be read as a database.
 */
public final class CorruptTorrilixDatabaseFileException extends Exception {
	private static final long serialVersionUID = 1L;
}
