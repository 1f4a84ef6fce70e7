package com.telnolin.android.databaseupdates;

/**
 * Event that is passed to the callbacks of {@link TorrilixDatabaseAvailabilityCheckListener}.
 */
public final class DatabaseAvailabilityCheckEvent {
	/**
	 * The client data given to the start of the check, possibly null.
	 */
	private final Object clientData;

	DatabaseAvailabilityCheckEvent(Object clientData) {
		this.clientData = clientData;
	}
}
