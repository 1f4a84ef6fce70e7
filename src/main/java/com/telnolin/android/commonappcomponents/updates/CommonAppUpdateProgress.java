package com.telnolin.android.commonappcomponents.updates;

/**
 * Represents the progress of an update session
 *
 */
public final class CommonAppUpdateProgress {
	
	/**
	 * Shared starting value: the initial server check with both byte counts at zero.
	 */
	static final CommonAppUpdateProgress JUST_STARTED = new CommonAppUpdateProgress(CommonAppUpdateProgressStep.INITIAL_SERVER_CHECK, 0, 0);

	private final CommonAppUpdateProgressStep step;
	private final long bytesDownloadedSoFar;
	private final long bytesToBeDownloaded;
	
	/**
	 * Values are stored as given; bytesDownloadedSoFar is not checked against bytesToBeDownloaded.
	 */
	CommonAppUpdateProgress(CommonAppUpdateProgressStep step, long bytesDownloadedSoFar, long bytesToBeDownloaded) {
		this.step = step;
		this.bytesDownloadedSoFar = bytesDownloadedSoFar;
		this.bytesToBeDownloaded = bytesToBeDownloaded;
	}

	/**
	 * Returns the step that the update session is currently in
	 * 
	 * @return A step
	 */
	public CommonAppUpdateProgressStep getStep() {
		return step;
	}

	/**
	 * Returns the number of bytes downloaded so far. This value is only meaningful for the
	 * steps that include downloading (see {@link #getStep()}).
	 * 
	 * @return A long
	 */
	public long getBytesDownloadedSoFar() {
		return bytesDownloadedSoFar;
	}

	/**
	 * Returns the number of bytes to be downloaded into the current update step's file.
	 * This value is only meaningful for the
	 * steps that include downloading (see {@link #getStep()}).
	 * 
	 * @return A long
	 */
	public long getBytesToBeDownloaded() {
		return bytesToBeDownloaded;
	}
}
