package com.telnolin.android.databaseupdates;

/**
 * A progress update as reported by {@link TorrilixDatabaseAvailabilityCheckListener#onDatabaseAvailabilityCheckProgress}.
 *
 */
public final class DatabaseAvailabilityCheckProgress {
	/**
	 * Shared instance reporting 0 of 0 bytes, used when a check begins.
	 */
	static final DatabaseAvailabilityCheckProgress JUST_STARTED = new DatabaseAvailabilityCheckProgress(0, 0);

	/**
	 * Both counts are fixed at construction. The task passes ints here, so values never exceed
	 * Integer.MAX_VALUE.
	 */
	private final long bytesDownloadProgress;
	private final long bytesToBeDownloaded;

	DatabaseAvailabilityCheckProgress(long bytesDownloadProgress, long bytesToBeDownloaded) {
		this.bytesDownloadProgress = bytesDownloadProgress;
		this.bytesToBeDownloaded = bytesToBeDownloaded;
	}

	/**
	 * @deprecated Due to a typo superseded by {@link #getBytesDownloadedSoFar}
	 *
	 * @return Number of bytes that had already been downloaded at the time this
	 * progress object was constructed.
	 */
	@Deprecated
	public long getBytesDownloadSoFar() {
		return getBytesDownloadedSoFar();
	}

	/**
	 * @return Number of bytes that had already been downloaded at the time this
	 * progress object was constructed.
	 */
	public long getBytesDownloadedSoFar() {
		return bytesDownloadProgress;
	}

	/**
	 * @return Number of bytes to be downloaded at the time this
	 * progress object was constructed.
	 */
	public long getBytesToBeDownloaded() {
		return bytesToBeDownloaded;
	}
}
