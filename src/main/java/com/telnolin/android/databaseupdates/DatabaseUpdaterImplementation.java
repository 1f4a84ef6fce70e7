/*
 * Ties the generic update implementation to this package's types. It builds a DatabaseUpdateTask
 * for each run, passes the started, progress, completed and permission-missing callbacks to the
 * matching TorrilixDatabaseUpdaterListener methods, and supplies the fixed just-started progress
 * and the permission-not-available result.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import java.io.File;

final class DatabaseUpdaterImplementation extends
        CommonDatabaseUpdateImplementation<TorrilixDatabaseUpdaterListener, DatabaseUpdateEvent, DatabaseUpdateProgress, DatabaseUpdateResult> {

    @Override
    protected DatabaseUpdateTask createUpdateTask(Context context, Handler listenerHandler, String productIdentifier, Object onUpdateCompletedParameter, File database) {

        // Passes itself in; the task's constructor hands it on to the common base task.
        return new DatabaseUpdateTask(this, context, listenerHandler, productIdentifier, onUpdateCompletedParameter, database);
    }

    @Override
    protected void doOnUpdateCompleted(TorrilixDatabaseUpdaterListener listener, DatabaseUpdateResult result, DatabaseUpdateEvent event) {

        listener.onDatabaseUpdateCompleted(result, event);
    }

    @Override
    protected void doOnUpdateProgress(TorrilixDatabaseUpdaterListener listener, DatabaseUpdateEvent event) {

        listener.onDatabaseUpdateProgress(event);
    }

    @Override
    protected void doOnUpdateStarted(TorrilixDatabaseUpdaterListener listener, DatabaseUpdateEvent event) {

        listener.onDatabaseUpdateStarted(event);
    }

    @Override
    protected DatabaseUpdateProgress getUpdateProgressJustStarted() {

        return DatabaseUpdateProgress.JUST_STARTED;
    }

    /**
     * This event is built from the completion parameter, while DatabaseUpdateTask.createEvent uses
     * the client data from its base class.
     */
    @Override
    protected DatabaseUpdateEvent createEvent(Object onUpdateCompletedParameter) {

        return new DatabaseUpdateEvent(onUpdateCompletedParameter);
    }

    @Override
    protected DatabaseUpdateResult getPermissionNotAvailableResult() {

        return DatabaseUpdateResult.PERMISSION_NOT_AVAILABLE;
    }

    @Override
    protected void doOnPermissionNotAvailable(TorrilixDatabaseUpdaterListener listener, String productIdentifier) {

        listener.onPermissionNotAvailable(productIdentifier);
    }
}
