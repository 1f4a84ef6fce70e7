/*
 * Runs one availability check and turns its outcome into a DatabaseAvailabilityCheckResult.
 * Exceptions are mapped by kind: network and out-of-memory become DOWNLOAD_ERROR, file system
 * LOCAL_FILE_ERROR, parser and unknown INTERNAL_ERROR, and user cancellation CANCELLED. Once the
 * main file is parsed, proceedAccordingToMainFile compares versions and records the product id.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.UserCancelledException;

import java.io.File;

final class DatabaseAvailabilityCheckTask
		extends CommonDatabaseUpdateTask<TorrilixDatabaseAvailabilityCheckListener, DatabaseAvailabilityCheckEvent, DatabaseAvailabilityCheckProgress, DatabaseAvailabilityCheckResult> {
	DatabaseAvailabilityCheckTask(DatabaseAvailabilityCheckImplementation congregate, Context context, Handler sharedHandler, String clientId, Object clientData, File localDatabase) {
		super(congregate, context, sharedHandler, clientId, clientData, localDatabase);
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultUnknownException() {
		return DatabaseAvailabilityCheckResult.INTERNAL_ERROR;
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultNetworkException() {
		return DatabaseAvailabilityCheckResult.DOWNLOAD_ERROR;
	}

	@Override
	protected DatabaseAvailabilityCheckProgress createProgress(int bytesDownloadedSoFar, int bytesToBeDownloaded) {
		return new DatabaseAvailabilityCheckProgress(bytesDownloadedSoFar, bytesToBeDownloaded);
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultFileSystemException() {
		return DatabaseAvailabilityCheckResult.LOCAL_FILE_ERROR;
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultMainFileParserException() {
		return DatabaseAvailabilityCheckResult.INTERNAL_ERROR;
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultOutOfMemoryException() {
		return DatabaseAvailabilityCheckResult.DOWNLOAD_ERROR;
	}

	@Override
	protected DatabaseAvailabilityCheckResult getResultUserCancelledException() {
		return DatabaseAvailabilityCheckResult.CANCELLED;
	}

	/**
	 * A missing or unreadable local database counts as outdated and gives NEW_VERSION_AVAILABLE;
	 * otherwise remote 7 against local 6 gives NEW_VERSION_AVAILABLE and remote 6 against local 6
	 * gives NO_NEW_VERSION_AVAILABLE. Unlike AvailabilityChecker, a local version of 0 is compared
	 * like any other.
	 */
	@Override
	protected DatabaseAvailabilityCheckResult proceedAccordingToMainFile(MainFileParserForDatabase.Result mainFileParserResultObject) throws UserCancelledException, FileSystemException, NetworkException {
		Integer oldVersion = getDatabase().exists() ? getLocalDatabaseVersion(getDatabase()) : null;
		// Stored before the comparison, so the product id is saved whichever result follows.
		LastUsedProductIdentifier.set(getContext(), getProductId());
		if ((oldVersion == null) || (mainFileParserResultObject.getRemoteDatabaseVersion() > oldVersion)) {
			return DatabaseAvailabilityCheckResult.NEW_VERSION_AVAILABLE;
		} else {
			return DatabaseAvailabilityCheckResult.NO_NEW_VERSION_AVAILABLE;
		}
	}

	@Override
	protected DatabaseAvailabilityCheckEvent createEvent() {
		return new DatabaseAvailabilityCheckEvent(getClientData());
	}
}
