package com.telnolin.android.commonappcomponents.updates;

/**
 * The listener interface for receiving events from an update via
 * {@link CommonAppUpdater}.
 *
 * @see CommonAppUpdater#registerListener(CommonAppUpdaterListener)
 */
public interface CommonAppUpdaterListener {
    /**
     * Notification about the start of a step of the update process
     *
     * @param step the step of the update process that has started
     */
    void onUpdateStarted(CommonAppUpdater.Step step);

    /**
     * @see CommonAppUpdater#getCurrentUpdateProgress()
     */
    void onUpdateProgress();

    /**
     * @param result not {@code null}, contains status of the completed
     *   operation.
     */
    void onUpdateCompleted(CommonAppUpdateResult result);
}
