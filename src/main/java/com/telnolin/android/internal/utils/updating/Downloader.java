/*
 * Streams a URL's body into a new temporary file in fixed-size chunks. The constructor opens the
 * connection and then the output file, turning failures into NetworkException or
 * FileSystemException and closing the input stream if the file side fails. Callers call read and,
 * while it returns true, write, using getBytesRead for progress. They then call close, which
 * closes both streams on a background thread; getDownloadedFile returns the file.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

final class Downloader {
	private final int contentLength;
	private final BufferedInputStream reader;
	/**
	 * Starts at -1 and returns to -1 at end of stream; write uses it as the length, so each write
	 * must follow a read that returned true.
	 */
	private int bytesRead = -1;

	private final byte[] data;
	private final FileOutputStream writer;

	private final int httpBufferSize;
	private final File temporaryFile;

	Downloader(Context context, String urlString, int httpBufferSize) throws NetworkException, FileSystemException {
		// Create a new input stream from the network URL
		this.httpBufferSize = httpBufferSize;
		Log.i("Download started");

		// Open network connection
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			// -1 when the server sends no length.
			contentLength = connection.getContentLength();
			// The 8192-byte stream buffer is independent of httpBufferSize, which only sizes each
			// chunk copied out.
			reader = new BufferedInputStream(connection.getInputStream(), 8192);
		} catch (IOException e) {
			Log.e("Could not open connection", e);
			throw new NetworkException();
		}

		temporaryFile = TempFileCreator.createTempFile(context);
		if (temporaryFile == null) {
			closeReader();
			throw new FileSystemException();
		}

		try {
			writer = new FileOutputStream(temporaryFile.getPath());
		} catch (IOException e) {
			Log.e("Cannot write to temporary output file", e);
			closeReader();
			throw new FileSystemException();
		}

		// Each read copies at most httpBufferSize bytes into this array, which write then reuses.
		data = new byte[httpBufferSize];
	}

	int getContentLength() {
		return contentLength;
	}

	boolean read() throws NetworkException, OutOfMemoryException {
		try {
			// May return fewer bytes than asked, for example 1460 out of 4096, so the length
			// written is always taken from bytesRead.
			bytesRead = reader.read(data, 0, httpBufferSize);

			if (bytesRead != -1) {
				return true;
			}

			return false;
		} catch (OutOfMemoryError e) {
			Log.e("read failed: " + e);
			throw new OutOfMemoryException();
		} catch (IOException e) {
			Log.e("read failed", e);
			throw new NetworkException();
		}
	}

	void write() throws FileSystemException {
		try {
			writer.write(data, 0, bytesRead);
		} catch (IOException e) {
			Log.e("write failed", e);
			throw new FileSystemException();
		}
	}

	int getBytesRead() {
		return bytesRead;
	}

	File getDownloadedFile() {
		return temporaryFile;
	}

	void close() {
		Log.i("Download finished");

		// close returns before the streams are actually closed.
		new Thread() {
			@Override
			public void run() {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						Log.e("close failed", e);
					}
				}

				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						Log.e("close failed", e);
					}
				}
			}
		}.start();
	}

	/**
	 * Used only on constructor failure paths, before the output stream exists.
	 */
	private void closeReader() {
		try {
			reader.close();
		} catch (IOException e) {
			Log.e("close failed", e);
		}
	}
}
