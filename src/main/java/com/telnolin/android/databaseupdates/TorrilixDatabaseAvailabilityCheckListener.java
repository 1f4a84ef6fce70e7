package com.telnolin.android.databaseupdates;

/**
 * Listener for database availability check events.
 */
public interface TorrilixDatabaseAvailabilityCheckListener {
	/**
	 * Called when an availability check has started.
	 * @param event   information about who has started the check
	 */
	void onDatabaseAvailabilityCheckStarted(DatabaseAvailabilityCheckEvent event);

	/**
	 * Called during an availability check as more data has been downloaded from the server.
	 * @param event   information about who has started the check
	 */
	void onDatabaseAvailabilityCheckProgress(DatabaseAvailabilityCheckEvent event);

	/**
	 * Called after the check has completed (or failed).
	 * @param result  whether a new database is available, or why the check failed
	 * @param event   information about who has started the check
	 */
	void onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event);

	/**
	 * Called when a required permission is not available.
	 * @param permissionName The name of the permission that is not available.
	 */
	void onPermissionNotAvailable(String permissionName);
}
