package com.telnolin.android.databaseupdates;

/**
 * A progress update as reported by {@link TorrilixDatabaseUpdateListener#onDatabaseUpdateProgress}.
 *
 */
public final class DatabaseUpdateProgress {
	/**
	 * Shared instance reporting 0 of 0 bytes, used when an update begins.
	 */
	static final DatabaseUpdateProgress JUST_STARTED = new DatabaseUpdateProgress(0, 0);

	/**
	 * Both counts are fixed at construction and never change afterwards.
	 */
	private final long bytesDownloadProgress;
	private final long bytesToBeDownloaded;

	DatabaseUpdateProgress(long bytesDownloadProgress, long bytesToBeDownloaded) {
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
