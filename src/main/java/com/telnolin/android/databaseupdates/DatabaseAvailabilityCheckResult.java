package com.telnolin.android.databaseupdates;

/**
 * Result of a database availability check. This is passed to
 * {@link TorrilixDatabaseAvailabilityCheckListener#onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult, DatabaseAvailabilityCheckEvent)}.
 */
public enum DatabaseAvailabilityCheckResult {
	/**
	 * the server has a newer database than the local one (or there is no usable local one)
	 */
	NEW_VERSION_AVAILABLE,

	/**
	 * the local database is up-to-date
	 */
	NO_NEW_VERSION_AVAILABLE,

	/**
	 * the check has been cancelled
	 */
	CANCELLED,

	/**
	 * a network error occurred during download
	 */
	DOWNLOAD_ERROR,

	/**
	 * an error occurred while accessing local files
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
