/*
 * Appends timestamped, tab-separated log lines to a file in the app's data directory, and offers
 * static helpers to locate, measure and delete that file. Each instance opens the file in append
 * mode when it is constructed and flushes after every line. LogFileSender reads the same file
 * through getLogFile when it builds a support report.
 */
package com.telnolin.android.commonappcomponents.log;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.utils.TorrilixLogImplementation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class to log information into a file in the app's data directory. The
 * content of the logfile is sent along with the log file.
 */
public final class InternalLog implements TorrilixLogImplementation {

	/**
	 * The field initializer runs as part of the constructor, so a failure to open the file
	 * surfaces as the IOException the constructor declares; append mode keeps earlier entries.
	 */
	private final PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(getLogFile(), true)));

	public InternalLog() throws IOException {
	}

	/**
	 * Each line has five tab-separated columns: timestamp with milliseconds, process id, thread
	 * id, level letter and message.
	 */
	private void printLine(String level, String message) {
		// A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
		// Locale.ENGLISH keeps the output independent of the device locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
		int pid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		out.println(format.format(new Date(System.currentTimeMillis())) + "\t" + pid + "\t" + tid + "\t"
				+ level + "\t" + message);
		// Flushing pushes the line through the BufferedWriter at once, so it is in the file even
		// if the writer is never closed.
		out.flush();
	}

	@Override
	public void e(String message) {
		printLine("E", message);
	}

	/**
	 * Debug messages are accepted but not written to the file.
	 */
	@Override
	public void d(String message) {
	}

	@Override
	public void i(String message) {
		printLine("I", message);
	}

	@Override
	public void w(String message) {
		printLine("W", message);
	}

	/**
	 * Package-private so LogFileSender can read the same file.
	 */
	static File getLogFile() {
		return new File(TorrilixApplication.getContext().getApplicationInfo().dataDir + File.separator
				+ FILENAME);
	}

	/**
	 * Returns 0 when no file has been written yet.
	 */
	public static long getFileSize() {
		File file = getLogFile();
		if (file.exists()) {
			return file.length();
		} else {
			return 0;
		}
	}

	/**
	 * The result of delete is ignored, so clearing a missing file is not an error.
	 */
	public static void clear() {
		getLogFile().delete();
	}

	private static final String FILENAME = "internal-log.txt";

}
