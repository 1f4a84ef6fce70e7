package com.telnolin.android.commonappcomponents.updates;

/**
 * Tells the caller what happened during an update session. It is passed to
 * {@link CommonAppUpdaterListener#onUpdateCompleted(CommonAppUpdateResult)} once the
 * session has finished.
 *
 */
public final class CommonAppUpdateResult {
	
	/**
	 * Error code if the main update file has some problems
	 */
	public static final int ERROR_CODE_CANNOT_PARSE_MAIN_UPDATE_FILE = 3;
	
	/**
	 * Error code if some of the downloaded local files have some problems
	 */
	public static final int ERROR_CODE_LOCAL_FILE_PROBLEM = 2;
	
	/**
	 * Error code if some of the updater's files could not be downloaded because of some
	 * connection problems
	 */
	public static final int ERROR_CODE_DOWNLOAD_FAILED = 1;
	
	/**
	 * Error code if the SSL certificate is invalid
	 */
	public static final int CERTIFICATE_INVALID_ERROR = 5;

	/**
	 * Error code if the error is unknown.
	 */
	public static final int ERROR_CODE_UNKNOWN = 4;
	
	/**
	 * Three states: failed, cancelled, or succeeded (both flags false). They never overlap.
	 */
	private final boolean failure;
	private final boolean cancelled;
	/**
	 * -1 unless failed. The failure constructor does not check its code against the constants
	 * above.
	 */
	private final int errorCode;

	/**
	 * These can be true only on success; failure and cancellation force all three to false.
	 */
	private final boolean databaseUpdated;
	private final boolean scanEngineUpdated;
	private final boolean antispamEngineUpdated;

	/**
	 * Constructor for when the update failed
	 * 
	 * @param errorCode the error code representing the failure
	 */
	CommonAppUpdateResult(int errorCode) {
		this.failure = true;
		this.cancelled = false;
		this.errorCode = errorCode;
		this.databaseUpdated = false;
		this.scanEngineUpdated = false;
		this.antispamEngineUpdated = false;
	}

	/**
	 * Constructor for when the update was cancelled
	 */
	CommonAppUpdateResult() {
		// Cancellation is not counted as failure, so hasFailed() returns false here.
		this.failure = false;
		this.cancelled = true;
		this.errorCode = -1;
		this.databaseUpdated = false;
		this.scanEngineUpdated = false;
		this.antispamEngineUpdated = false;
	}

	/**
	 * Constructor for when the update succeeded
	 */
	CommonAppUpdateResult(boolean databaseUpdated, boolean scanEngineUpdated, boolean antispamEngineUpdated) {
		// All three flags may be false and the session still counts as succeeded.
		this.failure = false;
		this.cancelled = false;
		this.errorCode = -1;
		this.databaseUpdated = databaseUpdated;
		this.scanEngineUpdated = scanEngineUpdated;
		this.antispamEngineUpdated = antispamEngineUpdated;
	}

	/**
	 * @return <code>true</code> if an error occured, <code>false</code> otherwise
	 * (use {@link #wasCancelled()} to find out about cancellation).
	 */
	public boolean hasFailed() {
		// Also false for cancelled sessions; check wasCancelled() to tell them apart from
		// successes.
		return failure;
	}

	/**
	 * Use this method to find out the cause of the error. See error codes defined
	 * in this class.
	 * 
	 * @return The error code or -1 if no error occured
	 */
	public int getErrorCode() {
		// Both cancellation and success give -1, so this value alone cannot distinguish them.
		return errorCode;
	}
	
	/**
	 * @return <code>true</code> if the update was cancelled, <code>false</code> otherwise
	 */
	public boolean wasCancelled() {
		return cancelled;
	}

	/**
	 * Whether or not the database was updated
	 * 
	 * @return <code>true</code> if the database was updated, <code>false</code> otherwise
	 */
	public boolean wasDatabaseUpdated() {
		return databaseUpdated;
	}

	/**
	 * Whether or not the scan engine was updated
	 * 
	 * @return <code>true</code> if the scan engine was updated, <code>false</code> otherwise
	 */
	public boolean wasScanEngineUpdated() {
		return scanEngineUpdated;
	}

	/**
	 * Whether or not the anti-spam engine was updated
	 * 
	 * @return <code>true</code> if the anti-spam engine was updated, <code>false</code> otherwise
	 */
	public boolean wasAntispamEngineUpdated() {
		return antispamEngineUpdated;
	}
}
