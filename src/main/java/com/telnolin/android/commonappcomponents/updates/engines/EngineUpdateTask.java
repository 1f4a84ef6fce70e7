package com.telnolin.android.commonappcomponents.updates.engines;

import android.content.Context;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.OutOfMemoryException;
import com.telnolin.android.internal.utils.updating.UpdateTask;
import com.telnolin.android.internal.utils.updating.UpdaterImplementation;
import com.telnolin.android.internal.utils.updating.UserCancelledException;

import java.io.File;
import java.util.Locale;

/**
 * A base class for engine updaters. It already contains code to deal with parsed main files.
 *
 * @param <Listener> the type of listener for the concrete {@link EngineUpdateTask} implementation
 * @param <Event> the type of events for the concrete {@link EngineUpdateTask} implementation
 * @param <Progress> the type of progress objects for the concrete {@link EngineUpdateTask} implementation
 * @param <Result> the type of result objects for the concrete {@link EngineUpdateTask} implementation
 * @param <MainFileParserResult> the result object type of the concrete main file parser class
 */
public abstract class EngineUpdateTask<Listener, Event, Progress, Result, MainFileParserResult> extends
        UpdateTask<Listener, File, Event, Progress, Result, MainFileParserResult, Integer> {
    /**
     * The native helpers take absolute paths as strings, and the static wrappers below convert
     * Files before calling them.
     */
    private static native void deletePreviousEngineImpl(String enginePath, int engineType);

    private static native int getLocalEngineVersionImpl(String enginePath, int engineType);

    private static native boolean installBinaryImpl(String engineDirectoryPath, String downloadedFilePath, int engineType);

    private static native boolean isDownloadedFileValidImpl(String downloadedFilePath, int ownVersion, int targetVersion);

    private static native void rescueEngineForUpdateImpl(String enginePath, int engineType);

    private static native boolean revertEngineImpl(String enginePath, String fallbackEnginePath, int engineType);

    /**
     * Returns the basic file name for this engine without directory and without version.
     *
     * @return the basic file name
     */
    protected abstract String getBasicFilename();

    /**
     * Extracts the URL of the diff directory from the parsed main file.
     *
     * @param mainFileParserResult - the parsed main file
     * @return the URL of the diff directory
     */
    protected abstract String getDiffUrl(MainFileParserResult mainFileParserResult);

    /**
     * Extracts the URL of the full directory from the parsed main file.
     *
     * @param mainFileParserResult - the parsed main file
     * @return the URL of the full directory
     */
    protected abstract String getFullUrl(MainFileParserResult mainFileParserResult);

    /**
     * Extracts the version of the engine available online from the parsed main file.
     *
     * @param mainFileParserResult - the parsed main file
     * @return the version of the engine available online
     */
    protected abstract int getRemoteEngineVersion(MainFileParserResult mainFileParserResult);

    /**
     * Returns the result object to return in case of internal errors like out-of-memory problems.
     *
     * @return the result object to return
     */
    protected abstract Result getResultInternalError();

    /**
     * Returns the result object to return when local engine version is up-to-date.
     *
     * @return the result object to return
     */
    protected abstract Result getResultUpToDate();

    /**
     * Returns the result object to return for successful engine updates.
     *
     * @return the result object to return
     */
    protected abstract Result getResultUpdated();

    private final File engine;
    private int engineType;

    /**
     * Creates a new {@link EngineUpdateTask} instance.
     *
     * @param updaterImplementation - the concrete updater implementation for the operation
     * @param context - the context
     * @param uiHandler - the UI thread handler
     * @param customUserAgentAdditive - the user agent additive passed on to {@link UpdateTask}
     * @param mainFile - passed on to {@link UpdateTask}
     * @param engine - the file where to store the engine
     * @param engineType - the type of the engine
     */
    protected EngineUpdateTask(UpdaterImplementation<Listener, Event, Progress, Result, File, MainFileParserResult, Integer> updaterImplementation,
            Context context, Handler uiHandler, String customUserAgentAdditive, Object mainFile, File engine, int engineType) {
        super(updaterImplementation, context, uiHandler, customUserAgentAdditive, mainFile);

        this.engine = engine;
        this.engineType = engineType;
    }

    /**
     * Returns the version of the local engine (without {@link #rescueEngineForUpdate(File, int)}). This method is only called
     * from {@link #proceedAccordingToMainFile} if engine.exists() is true.
     *
     * @return the version of the local engine (or null in case of errors)
     */
    protected final Integer getLocalVersion() {
        // The native call returns -1 when the version cannot be read, and this is mapped to null.
        int version = getLocalEngineVersionImpl(engine.getAbsolutePath(), engineType);

        if (version == -1) {
            Log.e("Could not retrieve local engine version");

            return null;
        }

        return version;
    }

    /**
     * Returns the file name of a particular diff on the remote side.
     *
     * @param currentVersion - the current version on the device
     * @param remoteVersion - the version available on the remote side
     * @return the file name of the required diff on the remote side
     */
    protected final String getRemoteDiffFilename(int currentVersion, int remoteVersion) {
        // The basic file name becomes part of the format string, so it must not contain '%'. For
        // example, "eng" with versions 5 and 12 gives "eng000000005-000000012.diff". Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, getBasicFilename() + "%09d-%09d.diff", currentVersion, remoteVersion);
    }

    /**
     * Returns the file name of a particular version on the remote side.
     *
     * @param remoteVersion - the target version
     * @return the file name of the required version on the remote side
     */
    protected final String getRemoteFullFilename(int remoteVersion) {
        // For example, "eng" with version 12 gives "eng000000012.full".
        return String.format(Locale.US, getBasicFilename() + "%09d.full", remoteVersion);
    }

    /**
     * Installs a new engine binary to the given engine directory.
     *
     * @param engineDirectory - the engine directory
     * @param downloadedFile - the downloaded file
     * @param engineType - the type of the engine
     * @return true if the update was successful, otherwise false
     */
    protected static final boolean installBinary(File engineDirectory, File downloadedFile, int engineType) {
        String engineDirectoryPath = engineDirectory.getAbsolutePath();
        String downloadedFilePath = downloadedFile.getAbsolutePath();

        Log.i("Engine directory path: " + engineDirectoryPath);
        Log.i("Downloaded file path: " + downloadedFilePath);

        return installBinaryImpl(engineDirectoryPath, downloadedFilePath, engineType);
    }

    /**
     * Checks whether a downloaded file can be installed, given the local engine version and the remote engine version.
     *
     * @param downloadedFile - the downloaded file
     * @param ownVersion - the local engine version
     * @param targetVersion - the remote engine version
     * @return true is the downloaded file is valid, otherwise false
     */
    protected static final boolean isDownloadedFileValid(File downloadedFile, int ownVersion, int targetVersion) {
        return isDownloadedFileValidImpl(downloadedFile.getAbsolutePath(), ownVersion, targetVersion);
    }

    /**
     * If there is already an engine installed to this engine directory, the engine is kept as a fallback in case of a failed
     * update.
     *
     * @param engineDirectory - the engine directory
     * @param engineType - the type of the engine
     */
    protected static final void rescueEngineForUpdate(File engineDirectory, int engineType) {
        // With no installed engine there is nothing to keep as a fallback.
        if (!engineDirectory.exists()) {
            Log.i("No engine exists yet (" + engineDirectory.getAbsolutePath() + ")");
            // engine directory does not exist, do nothing

            return;
        }

        rescueEngineForUpdateImpl(engineDirectory.getAbsolutePath(), engineType);
    }

    @Override
    protected final Result proceedAccordingToMainFile(MainFileParserResult mainFile) throws UserCancelledException,
            FileSystemException, NetworkException, OutOfMemoryException {
        // A missing engine and an unreadable version both end up as version 0, which skips the
        // diff path and downloads the full engine.
        Integer localVersion = engine.exists() ? getLocalVersion() : null;

        // as long as we don't know what's wrong, let's assume the engine has never been downloaded
        if (localVersion == null) {
            localVersion = 0;
        }

        int remoteVersion = getRemoteEngineVersion(mainFile);

        // An equal or older remote version needs no work, and nothing is rescued or downloaded.
        if (remoteVersion <= localVersion) {
            return getResultUpToDate();
        }

        // The current engine is kept as a fallback before any download or install touches it.
        if (remoteVersion != localVersion) {
            rescueEngineForUpdate(engine, engineType);
        }

        // A diff needs a known base version, so it is only tried when the local version is above
        // 0.
        if (localVersion > 0) {
            try {
                // try diff
                String diffToDownload = getRemoteDiffFilename(localVersion, remoteVersion);

                File downloadedDiff;
                try {
                    // Running out of memory on the diff aborts the whole update instead of falling
                    // back to the full download.
                    downloadedDiff = downloadContentToFile(getDiffUrl(mainFile) + diffToDownload);
                } catch (OutOfMemoryException e) {
                    Log.e("OutOfMemoryException");
                    return getResultInternalError();
                }

                // A diff that fails validation also aborts with an internal error and does not try
                // the full download.
                if (!isDownloadedFileValid(downloadedDiff, localVersion, remoteVersion)) {
                    Log.e("Downloaded file is not valid");
                    return getResultInternalError();
                }

                // Only a failed diff install falls through to the full download below.
                if (installBinary(engine.getAbsoluteFile(), downloadedDiff, engineType)) {
                    return getResultUpdated();
                }

                Log.w("installBinary for diff failed, trying full");
            } catch (NetworkException e) {
                Log.w("no diff available, trying full");
            }
        }

        String fullToDownload = getRemoteFullFilename(remoteVersion);

        File downloadedFull;
        try {
            downloadedFull = downloadContentToFile(getFullUrl(mainFile) + fullToDownload);
        } catch (OutOfMemoryException e) {
            Log.e("OutOfMemoryException");
            return getResultInternalError();
        }

        // A failed full install is reported by throwing, not through a result object, because no
        // further fallback exists.
        if (!installBinary(engine.getAbsoluteFile(), downloadedFull, engineType)) {
            Log.e("installBinary for full failed");
            throw new FileSystemException();
        }

        return getResultUpdated();
    }

    /**
     * Reverts a failed engine update by restoring the previous engine, which must have been kept previously using
     * {@link #rescueEngineForUpdate(File, int)}.
     *
     * @param engine - the engine directory
     * @param rescuedEngine - the fallback engine directory
     * @param engineType - the type of the engine
     * @return true if the revert was successful, otherwise false
     */
    protected static boolean revertEngine(File engine, File rescuedEngine, int engineType) {
        // This only works if rescueEngineForUpdate kept the previous engine before the failed
        // update.
        return revertEngineImpl(engine.getAbsolutePath(), rescuedEngine.getAbsolutePath(), engineType);
    }

    /**
     * Deletes any previous engines that have been kept for potential revert purposes.
     *
     * @param engineDirectory - the engine directory
     * @param engineType - the type of the engine
     */
    protected static void deletePreviousEngine(File engineDirectory, int engineType) {
        deletePreviousEngineImpl(engineDirectory.getAbsolutePath(), engineType);
    }
}
