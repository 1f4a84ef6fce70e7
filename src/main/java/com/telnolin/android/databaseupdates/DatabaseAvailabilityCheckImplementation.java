/*
 * Plugs the availability-check types into the generic updater: it builds
 * DatabaseAvailabilityCheckTask instances for a local database file, creates events from client
 * data, and forwards started, progress, completed and missing-permission notifications to the
 * matching TorrilixDatabaseAvailabilityCheckListener methods.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import java.io.File;

final class DatabaseAvailabilityCheckImplementation
		extends CommonDatabaseUpdateImplementation<TorrilixDatabaseAvailabilityCheckListener, DatabaseAvailabilityCheckEvent, DatabaseAvailabilityCheckProgress, DatabaseAvailabilityCheckResult> {
	@Override
	protected DatabaseAvailabilityCheckTask createUpdateTask(Context context, Handler sharedHandler, String clientId, Object clientData, File localContentRepresentation) {
		return new DatabaseAvailabilityCheckTask(this, context, sharedHandler, clientId, clientData, localContentRepresentation);
	}

	@Override
	protected void doOnUpdateCompleted(TorrilixDatabaseAvailabilityCheckListener listener, DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event) {
		listener.onDatabaseAvailabilityCheckCompleted(result, event);
	}

	@Override
	protected void doOnUpdateProgress(TorrilixDatabaseAvailabilityCheckListener listener, DatabaseAvailabilityCheckEvent event) {
		listener.onDatabaseAvailabilityCheckProgress(event);
	}

	@Override
	protected void doOnUpdateStarted(TorrilixDatabaseAvailabilityCheckListener listener, DatabaseAvailabilityCheckEvent event) {
		listener.onDatabaseAvailabilityCheckStarted(event);
	}

	@Override
	protected DatabaseAvailabilityCheckProgress getUpdateProgressJustStarted() {
		return DatabaseAvailabilityCheckProgress.JUST_STARTED;
	}

	@Override
	protected DatabaseAvailabilityCheckResult getPermissionNotAvailableResult() {
		return DatabaseAvailabilityCheckResult.PERMISSION_NOT_AVAILABLE;
	}

	@Override
	protected DatabaseAvailabilityCheckEvent createEvent(Object clientData) {
		return new DatabaseAvailabilityCheckEvent(clientData);
	}

	@Override
	protected void doOnPermissionNotAvailable(TorrilixDatabaseAvailabilityCheckListener listener, String permission) {
		listener.onPermissionNotAvailable(permission);
	}
}
