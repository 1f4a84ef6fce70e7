/*
 * Makes every database updater work on a File named android.vdb in the application's data
 * directory, and binds the parser result and version types to the database ones.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.updating.UpdaterImplementation;

import java.io.File;

abstract class CommonDatabaseUpdateImplementation<Listener, Event, Progress, Result> extends
		UpdaterImplementation<Listener, Event, Progress, Result, File, MainFileParserForDatabase.Result, Integer> {
	@StringEncryption
	@Override
	protected final File getDefaultLocalContentRepresentation(Context context) {
		return new File(context.getApplicationInfo().dataDir + "/android.vdb");
	}
}
