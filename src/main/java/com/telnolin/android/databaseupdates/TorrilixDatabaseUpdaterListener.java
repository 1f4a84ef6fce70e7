package com.telnolin.android.databaseupdates;

/**
 * Listener for database update events.
 */
public interface TorrilixDatabaseUpdaterListener {
	/**
	 * Called when a database update has started.
	 * @param event   information about who has started the update
	 */
	void onDatabaseUpdateStarted(DatabaseUpdateEvent event);

	/**
	 * Called during a database update as more data has been downloaded from the server.
	 * @param event   information about who has started the update
	 */
	void onDatabaseUpdateProgress(DatabaseUpdateEvent event);

	/**
	 * Called after the update has completed (or failed).
	 * @param result  how the update completed
	 * @param event   information about who has started the update
	 */
	void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event);

	/**
	 * Called when a required permission is not available.
	 * @param permissionName The name of the permission that is not available.
	 */
	void onPermissionNotAvailable(String permissionName);
}
