/*
 * Connects the generic UpdaterImplementation to the scan engine types. It creates a
 * ScanEngineUpdateTask for each update run and forwards the started, progress and completed
 * notifications to the matching ScanEngineUpdaterListener callbacks. It names the scan engine
 * directory as the default local content. Each task receives this instance, which links the run
 * back to the updater that owns it.
 */
package com.telnolin.android.commonappcomponents.updates.engines.scan;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.commonappcomponents.EnginePaths;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.updating.UpdaterImplementation;

import java.io.File;

public final class ScanEngineUpdaterImplementation
        extends UpdaterImplementation<ScanEngineUpdaterListener,
                                      ScanEngineUpdateEvent,
                                      ScanEngineUpdateProgress,
                                      ScanEngineUpdateResult,
                                      File,
                                      MainFileParserForScanEngine.Result,
                                      Integer> {
    @Override
    protected ScanEngineUpdateTask createUpdateTask(final Context context, final Handler originalThreadHandler, final String mainFileUrl, final Object clientData, final File localContent) {
        // Passes itself as the task's implementation, and the mainFileUrl becomes the task's
        // updateServer argument.
        return new ScanEngineUpdateTask(this, context, originalThreadHandler, mainFileUrl, clientData, localContent);
    }

    @Override
    protected void doOnUpdateCompleted(final ScanEngineUpdaterListener listener, final ScanEngineUpdateResult updateResult, final ScanEngineUpdateEvent updateEvent) {
        // Each notification hook forwards to exactly one listener callback, with the result and
        // event passed on unchanged.
        listener.onScanEngineUpdateCompleted(updateResult, updateEvent);
    }

    @Override
    protected void doOnUpdateProgress(final ScanEngineUpdaterListener listener, final ScanEngineUpdateEvent updateEvent) {
        listener.onScanEngineUpdateProgress(updateEvent);
    }

    @Override
    protected void doOnUpdateStarted(final ScanEngineUpdaterListener listener, final ScanEngineUpdateEvent updateEvent) {
        listener.onScanEngineUpdateStarted(updateEvent);
    }

    @Override
    protected ScanEngineUpdateProgress getUpdateProgressJustStarted() {
        // Returns a shared constant whose two byte counts are 0, so starting an update allocates
        // no progress object.
        return ScanEngineUpdateProgress.JUST_STARTED;
    }

    @Override
    public File getDefaultLocalContentRepresentation(Context context) {
        // The default local content is a directory, resolved for the given context by EnginePaths.
        return EnginePaths.getDirectoryToScanEngine(context);
    }

    @Override
    protected void doOnPermissionNotAvailable(ScanEngineUpdaterListener listener, String permissionName) {
        TorrilixPermissionChecker.checkAllPermissionsGranted(TorrilixApplication.getContext());
    }

    @Override
    protected ScanEngineUpdateResult getPermissionNotAvailableResult() {
        return ScanEngineUpdateResult.DOWNLOAD_ERROR;
    }

    @Override
    protected ScanEngineUpdateEvent createEvent(final Object clientData) {
        return null;
    }
}
