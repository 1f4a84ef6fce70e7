/*
 * Connects the generic UpdaterImplementation to the antispam engine types. It creates an
 * AntiSpamEngineUpdateTask for each update run and forwards the started, progress and completed
 * notifications to the matching AntiSpamEngineUpdaterListener callbacks. It names the antispam
 * engine directory as the default local content. Each task receives this instance, which links the
 * run back to the updater that owns it.
 */
package com.telnolin.android.commonappcomponents.updates.engines.antispam;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.commonappcomponents.EnginePaths;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.updating.UpdaterImplementation;

import java.io.File;

public final class AntiSpamEngineUpdaterImplementation
        extends UpdaterImplementation<AntiSpamEngineUpdaterListener,
                                      AntiSpamEngineUpdateEvent,
                                      AntiSpamEngineUpdateProgress,
                                      AntiSpamEngineUpdateResult,
                                      File,
                                      MainFileParserForAntiSpamEngine.Result,
                                      Integer> {
    @Override
    protected AntiSpamEngineUpdateTask createUpdateTask(final Context context, final Handler originalThreadHandler, final String mainFileUrl, final Object clientData, final File localContent) {
        // Passes itself as the task's implementation, and the mainFileUrl becomes the task's
        // updateServer argument.
        return new AntiSpamEngineUpdateTask(this, context, originalThreadHandler, mainFileUrl, clientData, localContent);
    }

    @Override
    protected void doOnUpdateCompleted(final AntiSpamEngineUpdaterListener listener, final AntiSpamEngineUpdateResult updateResult, final AntiSpamEngineUpdateEvent updateEvent) {
        // Each notification hook forwards to exactly one listener callback, with the result and
        // event passed on unchanged.
        listener.onAntiSpamEngineUpdateCompleted(updateResult, updateEvent);
    }

    @Override
    protected void doOnUpdateProgress(final AntiSpamEngineUpdaterListener listener, final AntiSpamEngineUpdateEvent updateEvent) {
        listener.onAntiSpamEngineUpdateProgress(updateEvent);
    }

    @Override
    protected void doOnUpdateStarted(final AntiSpamEngineUpdaterListener listener, final AntiSpamEngineUpdateEvent updateEvent) {
        listener.onAntiSpamEngineUpdateStarted(updateEvent);
    }

    @Override
    protected AntiSpamEngineUpdateProgress getUpdateProgressJustStarted() {
        // Returns a shared constant whose two byte counts are 0, so starting an update allocates
        // no progress object.
        return AntiSpamEngineUpdateProgress.JUST_STARTED;
    }

    @Override
    public File getDefaultLocalContentRepresentation(Context context) {
        // The default local content is a directory, resolved for the given context by EnginePaths.
        return EnginePaths.getDirectoryToAntiSpamEngine(context);
    }

    @Override
    protected void doOnPermissionNotAvailable(AntiSpamEngineUpdaterListener listener, String permissionName) {
        TorrilixPermissionChecker.checkAllPermissionsGranted(TorrilixApplication.getContext());
    }

    @Override
    protected AntiSpamEngineUpdateResult getPermissionNotAvailableResult() {
        return AntiSpamEngineUpdateResult.DOWNLOAD_ERROR;
    }

    @Override
    protected AntiSpamEngineUpdateEvent createEvent(final Object clientData) {
        return null;
    }
}
