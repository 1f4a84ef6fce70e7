package com.telnolin.android.databaseupdates;

/**
 * Result of a database update. This is passed to
 * {@link TorrilixDatabaseUpdaterListener#onDatabaseUpdateCompleted(DatabaseUpdateResult, DatabaseUpdateEvent)}.
 */
public enum DatabaseUpdateResult {
	/**
	 * the database has been updated to the latest version
	 */
	DATABASE_UPDATED,

	/**
	 * the database was already up-to-date
	 */
	DATABASE_WAS_UP_TO_DATE,

	/**
	 * the update has been cancelled
	 */
	CANCELLED,

	/**
	 * a network error occurred during download
	 */
	DOWNLOAD_ERROR,

	/**
	 * an error occurred while accessing the local database file
	 */
	LOCAL_FILE_ERROR,

	/**
	 * an internal error occurred
	 */
	INTERNAL_ERROR,

	/**
	 * the app is missing a permission required to perform this operation
	 */
	PERMISSION_NOT_AVAILABLE
}
