/*
 * Base for database update tasks: it keeps the local database file, reads its version through
 * native code, and parses downloaded main files with the database parser.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.MainFileParserException;
import com.telnolin.android.internal.utils.updating.UpdateTask;

import java.io.File;

abstract class CommonDatabaseUpdateTask<Listener, Event, Progress, Result> extends UpdateTask<Listener, File, Event, Progress, Result, MainFileParserForDatabase.Result, Integer> {
	/**
	 * Turns the native sentinel -1 into null after logging, so callers test for null rather than
	 * -1; any other int, including 0, is returned boxed.
	 */
	static Integer getLocalDatabaseVersion(File localDatabase) {
		int result = getLocalDatabaseVersionImpl(localDatabase.getAbsolutePath()); 
		if (result == -1) {
			Log.e("Could not retrieve local database version");
			return null;
		}
		
		return result;
	}
	
	private final File localDatabase;
	
	protected CommonDatabaseUpdateTask(CommonDatabaseUpdateImplementation<Listener, Event, Progress, Result> congregate, Context context, Handler sharedHandler, String clientId, Object clientData, File localDatabase) {
		super(congregate, context, sharedHandler, clientId, clientData);
		this.localDatabase = localDatabase;
	}

	private native static int getLocalDatabaseVersionImpl(String path);

	protected final File getDatabase() {
		return localDatabase;
	}

	/**
	 * The parser gets the task's context together with the downloaded text.
	 */
	@Override
	protected final MainFileParserForDatabase createMainFileParser(String mainFile) throws MainFileParserException {
		return new MainFileParserForDatabase(mainFile, getContext());
	}
}
