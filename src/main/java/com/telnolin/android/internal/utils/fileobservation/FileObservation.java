/*
 * Keeps one process-wide set of FileObservers over the public Downloads directory, any Download
 * folders on other external storage and each mounted external directory, and passes every file
 * event with its full path to registered FileObserverImplementation listeners. The first
 * addObserver call stores the context, registers a receiver for mount, removal and eject
 * broadcasts, and starts observing. Each such broadcast stops all observers, re-reads the mounts
 * and builds the observers again.
 */
package com.telnolin.android.internal.utils.fileobservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.FileObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileObservation {

	/**
	 * Sole instance; the static entry points reach all per-instance state through it.
	 */
	private static final FileObservation INSTANCE = new FileObservation();
	/**
	 * Resolved once, at class load.
	 */
	private static final String DOWNLOAD_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Read and written only inside init, which holds the class lock.
     */
    private static boolean isInitialized = false;
	/**
	 * Context from the first init call, kept because getExternalDownloadDirectories is static and
	 * takes no context.
	 */
	private static Context fileContext;
    /**
     * Holds every running observer so restart can stop it; a FileObserver that is
     * garbage-collected stops sending events.
     */
    private final List<FileObserver> observers = new ArrayList<>();
    /**
     * Copy-on-write because addObserver adds under the class lock while notifyObservers iterates
     * under the instance lock.
     */
    private final List<FileObserverImplementation> observerImplementations = new CopyOnWriteArrayList<>();
	/**
	 * Mount paths from the most recent start, also read by getObservedDirectories.
	 */
	private final List<String> mounts = new ArrayList<>();
	private final BroadcastReceiver externalStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("Receiving intent for URI " + intent.getData());
			// Exceptions are caught so a failed restart is only logged.
			try {
				restart(context);
			} catch (Exception e) {
				Log.e("onReceive failed", e);
			}
		}
            };

	private FileObservation() {
    }

	private static void registerReceiver(@NonNull Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file URI for the volume, and an intent with data matches only a
        // filter naming its scheme.
        filter.addDataScheme("file");
		try {
			context.registerReceiver(INSTANCE.externalStorageReceiver, filter);
		} catch (IllegalArgumentException e) {
			Log.e("registerReceiver failed", e);
		}
	}

    private synchronized void restart(@NonNull Context context) {
		// Every old observer is stopped before the list is cleared, so dropped observers deliver
		// no further events.
		for (FileObserver observer : observers) {
			observer.stopWatching();
		}
        observers.clear();
		start(context);
	}

	private synchronized void start(@NonNull Context context) {
        mounts.clear();
		mounts.addAll(ExternalMounts.get(context));
		// Only a warning; the directory is still added once more by the mount loop, so its events
		// can reach listeners twice.
		if (mounts.contains(DOWNLOAD_DIRECTORY)) {
			Log.w("Download directory is also mounted directory");
		}
        createAndStartObservers();
    }

    private synchronized void notifyObservers(int event, String targetPath) {
        // Runs every listener on the observer's event thread while holding the instance lock, so a
        // slow listener delays the others and any restart.
        for (FileObserverImplementation observer : observerImplementations) {
            observer.execute(event, targetPath);
        }
	}

    private synchronized void handleSystemEvent(int event, String directory, @Nullable String fileName) {
        // A null name marks an event on the directory itself and is dropped; a file a.pdf in the
        // watched folder becomes folder/a.pdf.
        if (fileName != null) {
			notifyObservers(event, directory + File.separatorChar + fileName);
		}
	}

    private void createAndStartObserver(final String pathOfDirectoryToBeObserved) {
		// With no event mask every event type is watched, and the raw event bits are passed on to
		// listeners.
		FileObserver observer = new FileObserver(pathOfDirectoryToBeObserved) {
			@Override
			public void onEvent(int event, @Nullable String path) {
				handleSystemEvent(event, pathOfDirectoryToBeObserved, path);
			}
		};
		observer.startWatching();
        observers.add(observer);
	}

    @NonNull
    private static List<File> getExternalDownloadDirectories() {
        List<File> directories = new ArrayList<>();
        for (String externalDirectoryPath : ExternalMounts.getPossibleExternalDirectories(fileContext)) {
            // Each candidate root gets /Download/ appended; roots without that folder are skipped.
            final File directory = new File(externalDirectoryPath + "/Download/");
            if (directory.exists()) {
                directories.add(directory);
            }
        }
        return directories;
    }

    private synchronized void createAndStartObservers() {
        createAndStartObserver(DOWNLOAD_DIRECTORY);
        for (File directory : getExternalDownloadDirectories()) {
            // Skips the primary Downloads path, which is already watched above.
            if (!DOWNLOAD_DIRECTORY.equals(directory.getAbsolutePath()) && directory.exists()) {
                createAndStartObserver(directory.getAbsolutePath());
                Log.i("Starting observation of external Downloads folder");
            }
        }
        for (String mountedDir : mounts) {
            createAndStartObserver(mountedDir);
        }
    }

    /**
     * Later calls do nothing, so the context and receiver from the first call are kept.
     */
    static synchronized void init(@NonNull Context context) {
        if (!isInitialized) {
            fileContext = context;
            registerReceiver(context);
            INSTANCE.start(context);
            isInitialized = true;
        }
    }

    public static synchronized void addObserver(@NonNull Context context, @NonNull FileObserverImplementation implementation) {
        init(context);
        // Duplicates are not filtered; the same implementation added twice receives each event
        // twice.
        INSTANCE.observerImplementations.add(implementation);
    }

    @NonNull
    public static synchronized List<String> getObservedDirectories() {
        List<String> directories = new ArrayList<>();
        directories.add(DOWNLOAD_DIRECTORY);
        for (File directory : getExternalDownloadDirectories()) {
            if (!directories.contains(directory.getAbsolutePath()) && directory.exists()) {
                directories.add(directory.getAbsolutePath());
            }
        }
        // The instance lock is also needed because start changes mounts under it, while this
        // method holds only the class lock.
        synchronized (INSTANCE) {
            directories.addAll(INSTANCE.mounts);
        }
        return directories;
    }
}
