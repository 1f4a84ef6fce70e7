package com.telnolin.android.commonappcomponents.updates.engines.scan;

/**
 * Listener for scan engine update events.
 *
 */
public interface ScanEngineUpdaterListener {
    /**
     * Called when a scan engine download has started.
     * @param event   information about which updater has started
     *                the download
     */
    void onScanEngineUpdateStarted(ScanEngineUpdateEvent event);

    /**
     * Called during a scan engine update as more data
     * has been downloaded from the server.
     * @param event   information about which updater has started the download
     */
    void onScanEngineUpdateProgress(ScanEngineUpdateEvent event);

    /**
     * Called after the download has completed (or failed).
     * @param result  how the download completed (successfully or not)
     * @param event   information about which updater has completed the download
     */
    void onScanEngineUpdateCompleted(ScanEngineUpdateResult result, ScanEngineUpdateEvent event);

    /**
     * Called when a required permission is not available.
     * @param permissionName The name of the permission that is not available.
     */
    void onPermissionNotAvailable(String permissionName);
}
