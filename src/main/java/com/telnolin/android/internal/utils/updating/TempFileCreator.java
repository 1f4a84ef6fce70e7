/*
 * Creates and removes temporary download files named with the UPDATE prefix and .tmp suffix.
 * createTempFile places a uniquely named file in the app's files directory and returns null on
 * failure. deleteTemporaryFiles deletes matching files found directly in the files directory or
 * the app's data directory, logging each result.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TempFileCreator {
	private static final String TEMPORARY_FILE_PREFIX = "UPDATE";
	private static final String TEMPORARY_FILE_SUFFIX = ".tmp";

	public static void deleteTemporaryFiles(Context context) {
		// Temporary files should only be saved in the app data area.

		List<File> files = new ArrayList<File>();

		File[] files1 = context.getFilesDir().listFiles();
		// listFiles returns null for a missing or unreadable directory, hence the null checks;
		// only direct children are examined, not subdirectories.
		File[] files2 = new File(context.getApplicationInfo().dataDir).listFiles();

		if (files1 != null) {
			files.addAll(Arrays.asList(files1));
		}

		if (files2 != null) {
			files.addAll(Arrays.asList(files2));
		}

		for (File file : files) {
			String filename = file.getName();

			// Both prefix and suffix must match, so other files in these directories are left
			// alone.
			if (filename.startsWith(TEMPORARY_FILE_PREFIX) && filename.endsWith(TEMPORARY_FILE_SUFFIX)) {
				if (!file.delete()) {
					Log.e("Could not delete temporary update file " + filename);
				} else {
					Log.i("Deleted temporary update file " + filename);
				}
			}
		}
	}

	public static File createTempFile(Context context) {
		try {
			// The platform inserts a unique string between prefix and suffix, giving names such as
			// UPDATE123456.tmp.
			return File.createTempFile(TEMPORARY_FILE_PREFIX, TEMPORARY_FILE_SUFFIX, context.getFilesDir());
		} catch (IOException e) {
			Log.e("Could not create temporary output file", e);
			return null;
		}
	}
}
