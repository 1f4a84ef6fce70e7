package com.telnolin.android.databaseupdates;

import java.util.Date;

/**
 * Meta data of a signature database file (version and creation date), as returned by
 * {@link TorrilixDatabaseUpdater#getDatabaseMetaData(java.io.File)}.
 */
public final class TorrilixDatabaseMetaData {
	private final int version;
	private final Date creationDate;

	/**
	 * No Java code calls this; instances come from the native getDatabaseMetaDataImpl, which
	 * passes the version and the creation date in milliseconds since 1970.
	 */
	private TorrilixDatabaseMetaData(int version, long creationDate) {
		this.version = version;
		this.creationDate = new Date(creationDate);
	}

	/**
	 * @return The version of the database.
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @return The date the database was created.
	 */
	public Date getCreationDate() {
		return creationDate;
	}
}
