/*
 * Brings the local database file up to the version named in a parsed main file. With no file, or a
 * file whose version can't be read, it downloads the full database; when the remote version is no
 * newer it does nothing; otherwise it tries a diff, checks and applies it in native code, and
 * falls back to the full download if that fails. Every new file replaces the old one by delete
 * then rename. The overrides give the base task its event, progress and one result value per
 * exception type.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.databaseupdates.UrlParameterSwitch;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.FileSystemException;
import com.telnolin.android.internal.utils.updating.MainFileUrl;
import com.telnolin.android.internal.utils.updating.NetworkException;
import com.telnolin.android.internal.utils.updating.OutOfMemoryException;
import com.telnolin.android.internal.utils.updating.TempFileCreator;
import com.telnolin.android.internal.utils.updating.UserCancelledException;

import java.io.File;
import java.util.Locale;

@ClassEncryption
final class DatabaseUpdateTask extends
        CommonDatabaseUpdateTask<TorrilixDatabaseUpdaterListener, DatabaseUpdateEvent, DatabaseUpdateProgress, DatabaseUpdateResult> {
 
    /**
     * Shared by all instances for the whole process; once true, no later constructor registers
     * parameter "C".
     */
    private static volatile boolean urlParameterAddedToMap = false;

    private static native boolean isValidDatabaseDiffFileImpl(int oldDatabaseVersion, int newDatabaseVersion, String diffPath);

    /**
     * The native check gets the absolute path and the version pair; a false result makes the
     * caller switch to the full download.
     */
    private static boolean isValidDatabaseDiffFile(int oldDatabaseVersion, int newDatabaseVersion, File diffFile) {

        return isValidDatabaseDiffFileImpl(oldDatabaseVersion, newDatabaseVersion, diffFile.getAbsolutePath());
    }

    private static native boolean patchDatabaseImpl(String oldDatabasePath, String newDatabasePath, String diffPath);

    private static boolean patchDatabase(File oldDatabase, File newDatabase, File diffFile) {

        return patchDatabaseImpl(oldDatabase.getAbsolutePath(), newDatabase.getAbsolutePath(), diffFile.getAbsolutePath());
    }

    /**
     * The current database is the patch source, so this must run before replaceDatabaseWith
     * removes it.
     */
    private boolean createPatchedDatabase(File newDatabase, File diffFile) {

        return patchDatabase(getDatabase(), newDatabase, diffFile);
    }

    /**
     * Deletion comes before the rename, so if the rename fails there is no file left at the
     * database path and FileSystemException is thrown.
     */
    private void replaceDatabaseWith(File newDatabase) throws FileSystemException {

        if (getDatabase().exists() && !getDatabase().delete()) {

            Log.e("Could not delete " + getDatabase().getAbsolutePath());

            throw new FileSystemException();
        }
        if (!newDatabase.renameTo(getDatabase())) {

            Log.e("Could not rename " + newDatabase.getAbsolutePath() + " to " + getDatabase().getAbsolutePath());

            throw new FileSystemException();
        }
    }

    /**
     * Returns true only when the database was replaced. False, caused by an invalid diff, a failed
     * patch or a NetworkException, tells the caller to try a full download. FileSystemException
     * and OutOfMemoryException are rethrown, and UserCancelledException is not caught.
     */
    private boolean downloadDiffAndPatchDatabase(int localDatabaseVersion, MainFileParserForDatabase.Result mainFileParserResult) throws FileSystemException, UserCancelledException,
            OutOfMemoryException {

        Log.i("Attempting to download diff and patch database");

        // Example: with the UDB toggle off, local 10 and remote 12 give
        // "androidvdb000000012-000000010.diff", appended to the diff base URL.
        final String diffName = getRemoteDiffFilename(localDatabaseVersion, mainFileParserResult.getRemoteDatabaseVersion(), getContext());
        final String diffUrl = mainFileParserResult.getDiffUrl() + diffName;
        
        try {
            final File diffFile = downloadContentToFile(diffUrl);
            
            if (!isValidDatabaseDiffFile(localDatabaseVersion, mainFileParserResult.getRemoteDatabaseVersion(), diffFile)) {

                Log.e("Diff could be downloaded but is not valid, will try full download");

                return false;
            }

            // The patch is written to a fresh temp file, so the database path changes only after
            // patching succeeds.
            final File patchedDatabase = TempFileCreator.createTempFile(getContext());
            
            if (createPatchedDatabase(patchedDatabase, diffFile)) {

                Log.i("Diff download and patching succeeded");

                replaceDatabaseWith(patchedDatabase);

                return true;
            } else {

                Log.e("Diff download succeeded but local patching failed, will try full download");

                return false;
            }
        } catch (NetworkException e) {

            Log.i("Could not download diff, will try full download");

            return false;
        } catch (FileSystemException e) {

            Log.e("Could not write diff into local file, aborting", e);

            throw e;
        } catch (OutOfMemoryException e) {

            Log.e("Out of memory, aborting", e);

            throw e;
        }
    }

    /**
     * A NetworkException here propagates, because there is no further fallback.
     */
    private void downloadCompleteDatabaseAndReplace(MainFileParserForDatabase.Result mainFileParserResult) throws NetworkException, FileSystemException, UserCancelledException,
            OutOfMemoryException {

        Log.i("Attempting to download full database and replace local file");

        final String fullName = getRemoteFullFilename(mainFileParserResult.getRemoteDatabaseVersion(), getContext());
        final String fullUrl = mainFileParserResult.getFullUrl() + fullName;
        final File downloadedDatabase = downloadContentToFile(fullUrl);

        replaceDatabaseWith(downloadedDatabase);
    }
    
    /**
     * The remote version comes before the local one, each padded to nine digits. The toggle is
     * read again on each call.
     */
    private static String getRemoteDiffFilename(int localDatabaseVersion, int remoteDatabaseVersion, Context context) {
        if(UpdateStorageKeys.DOWNLOAD_UDB.get(context))
            return String.format(Locale.US, "androidvdbudb%09d-%09d.diff", remoteDatabaseVersion, localDatabaseVersion);
        else
            return String.format(Locale.US, "androidvdb%09d-%09d.diff", remoteDatabaseVersion, localDatabaseVersion);
    }
    
    /**
     * Example: version 42 with the toggle on gives "androidvdbudb000000042.vdb".
     */
    private static String getRemoteFullFilename(int remoteDatabaseVersion, Context context) {
        if(UpdateStorageKeys.DOWNLOAD_UDB.get(context))
            return String.format(Locale.US, "androidvdbudb%09d.vdb", remoteDatabaseVersion);
        else
            return String.format(Locale.US, "androidvdb%09d.vdb", remoteDatabaseVersion);
    }

    DatabaseUpdateTask(DatabaseUpdaterImplementation updaterImplementation, Context context, Handler listenerHandler, String productIdentifier, Object onUpdateCompletedParameter, File database) {

        super(updaterImplementation, context, listenerHandler, productIdentifier, onUpdateCompletedParameter, database);

        // reports the local database version as URL parameter "C" ("0" if there is no database yet)
        if (!urlParameterAddedToMap && UrlParameterSwitch.useDefaultParameterC()) {
            
            // The retriever captures the instance that registered it, so it reads that task's
            // database file even during later tasks.
            MainFileUrl.addUrlParameter("C", new MainFileUrl.UrlParameterRetriever() {

                @Override
                protected String doRetrieveUrlParameter(Context context) {
                    
                    if (!DatabaseUpdateTask.this.getDatabase().exists()) {

                        return "0";
                    }
                    
                    return String.valueOf(getLocalDatabaseVersion(DatabaseUpdateTask.this.getDatabase()));
                }
            });
        }

        // Set even when the switch declined the parameter, so later constructions skip
        // registration either way.
        setUrlParameterAddedToMap(true);
    }

    private synchronized void setUrlParameterAddedToMap(boolean value) {

        urlParameterAddedToMap = value;
    }

    @Override
    protected DatabaseUpdateEvent createEvent() {

        // The event carries the client data held by the base task.
        return new DatabaseUpdateEvent(getClientData());
    }

    @Override
    protected DatabaseUpdateResult proceedAccordingToMainFile(MainFileParserForDatabase.Result mainFileParsingResult) throws UserCancelledException, FileSystemException, NetworkException,
            OutOfMemoryException {

        // Stays null when the file is missing or when getLocalDatabaseVersion returns null for an
        // existing file.
        Integer localDatabaseVersion = null;

        if (getDatabase().exists()) {

            localDatabaseVersion = getLocalDatabaseVersion(getDatabase());
        }

        // Recorded before any download, so it is stored even when the database is already up to
        // date or the download fails.
        LastUsedProductIdentifier.set(getContext(), getProductId());
        
        if (!getDatabase().exists()) {

            downloadCompleteDatabaseAndReplace(mainFileParsingResult);

            return DatabaseUpdateResult.DATABASE_UPDATED;
        } else if (localDatabaseVersion == null) {

            // A failed delete is only logged; replaceDatabaseWith tries the delete again and
            // throws if it still fails.
            if (!getDatabase().delete()) {

                Log.w("Database couldn't be deleted");
            }

            downloadCompleteDatabaseAndReplace(mainFileParsingResult);

            return DatabaseUpdateResult.DATABASE_UPDATED;
        } else if (mainFileParsingResult.getRemoteDatabaseVersion() <= localDatabaseVersion) {

            return DatabaseUpdateResult.DATABASE_WAS_UP_TO_DATE;
        } else if (downloadDiffAndPatchDatabase(localDatabaseVersion, mainFileParsingResult)) {

            return DatabaseUpdateResult.DATABASE_UPDATED;
        }

        // Reached only when downloadDiffAndPatchDatabase returned false.
        downloadCompleteDatabaseAndReplace(mainFileParsingResult);

        return DatabaseUpdateResult.DATABASE_UPDATED;
    }

    @Override
    protected DatabaseUpdateResult getResultUnknownException() {

        return DatabaseUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected DatabaseUpdateProgress createProgress(int numerator, int denominator) {

        return new DatabaseUpdateProgress(numerator, denominator);
    }

    @Override
    protected DatabaseUpdateResult getResultFileSystemException() {

        return DatabaseUpdateResult.LOCAL_FILE_ERROR;
    }

    @Override
    protected DatabaseUpdateResult getResultMainFileParserException() {

        return DatabaseUpdateResult.INTERNAL_ERROR;
    }

    @Override
    protected DatabaseUpdateResult getResultNetworkException() {

        return DatabaseUpdateResult.DOWNLOAD_ERROR;
    }

    @Override
    protected DatabaseUpdateResult getResultUserCancelledException() {

        return DatabaseUpdateResult.CANCELLED;
    }

    /**
     * Running out of memory is reported as DOWNLOAD_ERROR, the same result as a network failure.
     */
    @Override
    protected DatabaseUpdateResult getResultOutOfMemoryException() {

        return DatabaseUpdateResult.DOWNLOAD_ERROR;
    }
      
}
