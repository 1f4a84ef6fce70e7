package com.telnolin.android.commonappcomponents.updates.engines.antispam;

/**
 * Listener for antispam engine update events.
 *
 */
public interface AntiSpamEngineUpdaterListener {
    /**
     * Called when an antispam engine download has started.
     * @param event   information about which updater has started
     *                the download
     */
    void onAntiSpamEngineUpdateStarted(AntiSpamEngineUpdateEvent event);

    /**
     * Called during an antispam engine update as more data
     * has been downloaded from the server.
     * @param event   information about which updater has started the download
     */
    void onAntiSpamEngineUpdateProgress(AntiSpamEngineUpdateEvent event);

    /**
     * Called after the download has completed (or failed).
     * @param result  how the download completed (successfully or not)
     * @param event   information about which updater has completed the download
     */
    void onAntiSpamEngineUpdateCompleted(AntiSpamEngineUpdateResult result, AntiSpamEngineUpdateEvent event);

    /**
     * Called when a required permission is not available.
     * @param permissionName The name of the permission that is not available.
     */
    void onPermissionNotAvailable(String permissionName);
}
