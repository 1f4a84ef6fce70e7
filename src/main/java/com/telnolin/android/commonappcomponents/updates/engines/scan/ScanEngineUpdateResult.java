package com.telnolin.android.commonappcomponents.updates.engines.scan;

/**
 * Result of a scan engine update. This is passed to {@link ScanEngineUpdaterListener#onScanEngineUpdateCompleted(ScanEngineUpdateResult, ScanEngineUpdateEvent)}.
 *
 */
public enum ScanEngineUpdateResult {
    /**
     * the scan engine has been updated to the latest version
     *
     */
    SCAN_ENGINE_UPDATED,

    /**
     * the scan engine was already up-to-date
     *
     */
    SCAN_ENGINE_WAS_UP_TO_DATE,

    /**
     * the update has been cancelled
     *
     */
    CANCELLED,

    /**
     * a network error occurred during download of local content
     *
     */
    DOWNLOAD_ERROR,

    /**
     * an error occurred while accessing the local content
     *
     */
    LOCAL_FILE_ERROR,

    /**
     * an internal error occurred
     *
     */
    INTERNAL_ERROR,

    /**
     * an app is missing a permission required to perform this operation
     *
     */
    PERMISSION_NOT_AVAILABLE,

    /**
     * a certificate check failed
     */
    CERTIFICATE_CHECK_ERROR;
}
