package com.telnolin.android.databaseupdates;

/**
 * Event that is passed to the callbacks of {@link TorrilixDatabaseUpdaterListener}.
 */
public final class DatabaseUpdateEvent {
	/**
	 * The client data given to the start of the update, possibly null.
	 */
	private final Object clientData;

	DatabaseUpdateEvent(Object clientData) {
		this.clientData = clientData;
	}
}
