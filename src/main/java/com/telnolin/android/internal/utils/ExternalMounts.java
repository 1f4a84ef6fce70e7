/*
 * Collects candidate paths of writable external storage volumes. get starts with the primary
 * external storage directory. It then adds each mount point from the output of the mount command
 * whose line matches REGEX and does not mention asec. Last it adds the volume roots of the
 * secondary app cache directories. An exception stops collection, and whatever was gathered before
 * it is still returned.
 */
package com.telnolin.android.internal.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public final class ExternalMounts {

	// vold to detect and rw to be sure it's not read only
	private static final String REGEX = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";

	/**
	 * Starts the mount command with stderr merged into stdout, reads all output in 1024-byte
	 * chunks, closes the stream, then waits for the process to exit.
	 */
	private static String getMountCallResult() throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		Process callResult = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
		InputStream inputStream = callResult.getInputStream();
		try {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				stringBuilder.append(new String(buffer, 0, read));
			}
		} finally {
			inputStream.close();
		}
		// Waiting only after the output has been drained keeps the child from blocking on a full
		// pipe.
		callResult.waitFor();
		return stringBuilder.toString();

	}

	private static final String[] additionalDirectories = new String[] { "/storage/sdcard1",
																		"/storage/extsdcard",
																		"/storage/extSdCard",
																		"/storage/sdcard0/external_sdcard",
																		"/mnt/extsdcard", "/mnt/sdcard/external_sd",
																		"/mnt/external_sd",
																		"/mnt/media_rw/sdcard1", "/removable/microsd",
																		"/mnt/emmc", "/storage/external_SD",
																		"/storage/ext_sd",
																		"/storage/removable/sdcard1", "/data/sdext",
																		"/data/sdext2", "/data/sdext3", "/data/sdext4",
																		"/data/sdext1", "/mnt/extsdcard", "/mnt/emmc/",
																		"/mnt/sdcard0", "/mnt/sdcard1", "/mnt/sdcard",
																		"/storage/external_SD", "/storage/sdcard",
																		"/storage/sdcard0", "/storage/sdcard2",
																		"/sdcard1", "/sdcard2", "/storage/usbcard1",
																		"/storage/microsd" };


	/**
	 * Entry 0 of getExternalCacheDirs is the primary storage, so only entries from index 1 on are
	 * used. Null entries, which stand for unavailable volumes, and missing directories are
	 * skipped. For example, [primary, /storage/ABCD/Android/data/pkg/cache] yields one path, the
	 * root resolved from the second entry.
	 */
	private static List<String> getAdditionalDirectories(Context context) {
		final List<String> additionalFolders = new ArrayList<String>();
		File[] externalCacheDirs = context.getExternalCacheDirs();
		if (externalCacheDirs.length > 1) {
			for (int i = 0; i < externalCacheDirs.length - 1; i++) {
				File next = externalCacheDirs[i + 1];
				if (next != null && next.exists()) {
					additionalFolders.add(getRootOfInnerSdCardFolder(externalCacheDirs[i + 1]));
				}
			}
		}
		return additionalFolders;
	}

	/**
	 * Walks up the parents while their total space equals the starting file's total space. The
	 * first parent that differs, or a missing parent, marks the volume boundary. Example: if every
	 * directory from /storage/ABCD/Android/data/pkg/cache up to /storage/ABCD reports 32 GB and
	 * /storage reports something else, the result is /storage/ABCD.
	 */
	private static String getRootOfInnerSdCardFolder(File file) {
		if (file == null) {
			return null;
		}
		final long totalSpace = file.getTotalSpace();
		while (true) {
			final File parentFile = file.getParentFile();
			if (parentFile == null || parentFile.getTotalSpace() != totalSpace) {
				return file.getAbsolutePath();
			}
			file = parentFile;
		}
	}


	/**
	 * Returns only the roots resolved from the secondary cache directories, without running the
	 * mount command.
	 */
	public static List<String> getPossibleExternalDirectories(Context context) {
		return getAdditionalDirectories(context);
	}

	public static HashSet<String> get(Context context) {
		HashSet<String> out = new HashSet<String>();
		try {
			out.add(Environment.getExternalStorageDirectory().getAbsolutePath());
			String reg = REGEX;
			String mountCallResult = getMountCallResult();
			// Example: the line "/dev/block/vold/x /storage/sdcard1 vfat rw" matches REGEX. Of its
			// tokens starting with "/", the device path is dropped because it contains vold, and
			// /storage/sdcard1 is added.
			String[] lines = mountCallResult.split("\n");
			for (String line : lines) {
				// secure app container (asec) mounts are skipped
				if (!line.toLowerCase(Locale.ENGLISH).contains("asec") && line.matches(reg)) {
					String[] parts = line.split(" ");
					for (String part : parts) {
						if (part.startsWith("/")) {
							if (!part.toLowerCase(Locale.ENGLISH).contains("vold")) {
								out.add(part);
							}
						}
					}
				}
			}
			// The HashSet already ignores duplicates, so a path found both by the mount scan and
			// from the cache directories appears once.
			for (String additionalDir : getAdditionalDirectories(context)) {
				if (!out.contains(additionalDir)) {
					out.add(additionalDir);
				}
			}

		} catch (Exception e) {
			// A failure in the mount call or in resolving cache directories leaves a partial set,
			// which is still returned.
			Log.e("Failed to retrieve external mounts", e);
		}
		return out;
	}

}
