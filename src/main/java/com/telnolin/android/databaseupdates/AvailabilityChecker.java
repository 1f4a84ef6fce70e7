/*
 * Checks on a worker thread whether a newer database than the local one can be downloaded, and
 * reports the answer on the main thread. checkAvailability starts the thread, which runs
 * doCheckAvailability; that method reads the local version and, only when that version is usable
 * and nonzero, downloads the main file and has checkDownloadedMainFile parse it into a remote
 * version to compare against. Any Exception along the way is sent to the handler's handleError
 * instead of handleResult.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.OutOfMemoryException;
import com.telnolin.android.internal.utils.updating.TempFileCreator;
import com.telnolin.android.internal.utils.updating.UpdateTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Not for regular use. For internal use by
 * {@link TorrilixDatabaseUpdater} only.
 *
 */
@Deprecated
final class AvailabilityChecker {
	private AvailabilityChecker() {
	}

	/**
	 * Reads the whole file line by line into one string, ending every line with "\n" whatever line
	 * endings it had, and hands that to the parser. An IOException while opening or reading is
	 * logged and rethrown as FileSystemException.
	 */
	private static MainFileParserForDatabase.Result checkDownloadedMainFile(File downloadedMainFile, Context context) throws MainFileParserException,
			FileSystemException {
		try {
			BufferedReader br = new BufferedReader(new FileReader(downloadedMainFile));

			StringBuilder sb = new StringBuilder();
			try {
				String curLine;
				while ((curLine = br.readLine()) != null) {
					sb.append(curLine).append("\n");
				}
			} finally {
				// Closed in finally so the reader is released even when readLine throws.
				br.close();
			}

			String mainFile = sb.toString();

			return new MainFileParserForDatabase(mainFile, context).getResult();
		} catch (IOException e) {
			Log.e("Could not open downloaded main file", e);
			throw new FileSystemException();
		}
	}

	/**
	 * Returns true without any download when the local database is missing, unreadable or at
	 * version 0. Otherwise only a newer remote version gives true: remote version 5 against local 5
	 * gives false.
	 */
	private static boolean doCheckAvailability(Context context, String clientId, File localDatabase, int downloadBufferSize) throws MainFileParserException,
			FileSystemException, NetworkException, OutOfMemoryException {
		try {
			if (!localDatabase.exists()) {
				return true;
			}
			
			Integer localDatabaseVersion = localDatabase.exists() ? CommonDatabaseUpdateTask.getLocalDatabaseVersion(localDatabase) : null;
			if (localDatabaseVersion == null) {
				// Local database not usable
				return true;
			} else if (localDatabaseVersion == 0) {
				return true;
			}

			File downloadedMainFile = UpdateTask.downloadMainFile(context, downloadBufferSize, clientId);
			MainFileParserForDatabase.Result result = checkDownloadedMainFile(downloadedMainFile, context);

			return result.getRemoteDatabaseVersion() > localDatabaseVersion;
		} finally {
			// Runs on every exit path, including the early returns and thrown exceptions, so no
			// temporary download is left behind.
			TempFileCreator.deleteTemporaryFiles(context);
		}
	}

	static void checkAvailability(Context context, String clientId, TorrilixDatabaseUpdater.AvailabilityCheckResultHandler resultHandler, File localDatabase, int downloadBufferSize) {
		// Bound to the main looper, so both callbacks run on the main thread whatever thread
		// called checkAvailability.
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread because it may download over the network.
					boolean availability = doCheckAvailability(context, clientId, localDatabase, downloadBufferSize);

					handler.post(new Runnable() {
						@Override
						public void run() {
							resultHandler.handleResult(availability);
						}
					});
				} catch (Exception e) {
					// Catches every Exception, so parser, file system, network and out-of-memory
					// failures all end in handleError rather than handleResult.
					Log.e("Could not check availability", e);

					handler.post(new Runnable() {
						@Override
						public void run() {
							resultHandler.handleError();
						}
					});
				}
			}
		}.start();
	}
}
