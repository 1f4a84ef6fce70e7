package com.telnolin.android.databaseupdates;

import android.content.Context;
import android.os.Handler;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

import java.io.File;

/**
 * Static entry point. Every call goes through one shared instance, so all callers share the same
 * updater and availability-check state.
 */
@ClassEncryption
@StringEncryption
public final class TorrilixDatabaseUpdater {

    /**
     * Creating this instance during class initialisation loads the native library once, before any
     * native method here is called.
     */
    private static final TorrilixDatabaseUpdater INSTANCE = new TorrilixDatabaseUpdater();
    private final DatabaseUpdaterImplementation implementation = new DatabaseUpdaterImplementation();
    private final DatabaseAvailabilityCheckImplementation implementationAvailabilityCheck = new DatabaseAvailabilityCheckImplementation();

    private static native TorrilixDatabaseMetaData getDatabaseMetaDataImpl(String databasePath);
    
    private TorrilixDatabaseUpdater() {
        // Must run before getDatabaseMetaDataImpl is used. If loading fails, class initialisation
        // fails and every static method of this class becomes unusable.
        System.loadLibrary("torrilix_android_databaseupdates");
    }
    
    public static boolean start(Context context, String productIdentifier, Object clientData) {

        return INSTANCE.implementation.start(context, productIdentifier, clientData);
    }
    
    /**
     * When enabled, this SDK will download the UDB database file ("androidvdbudb...") instead of the VDB
     * database file ("androidvdb...").
     * 
     * By default this is enabled. <b>Please note that this will stay on until you call this with false</b>
     * 
     * @param enabled if the UDB download should be enabled or not
     * @throws NullPointerException if Context is null
     */
    public static void enableUDBDownload(Context c, boolean enabled) {
        if (c == null) {
            throw new NullPointerException("context cannot be null");
        }
        UpdateStorageKeys.DOWNLOAD_UDB.set(c, enabled);
    }
    
    /**
     * When enabled, this SDK will download the UDB database file instead of the VDB database file.
     * 
     * By default this is enabled. <b>Please note that this will stay on until you call enableUDBDownload(c, boolean)  with false</b>
     * 
     * @return if the UDB download is enabled or not
     * @throws NullPointerException if Context is null
     */
    public static boolean isUDBDownloadEnabled(Context c) {
        if (c == null) {
            throw new NullPointerException("context cannot be null");
        }
        return UpdateStorageKeys.DOWNLOAD_UDB.get(c);
    }

    /**
     * Same as start(context, productIdentifier, clientData) but with an explicit database file,
     * memory limit in megabytes and handler for callbacks.
     */
    public static boolean start(Context context, String productIdentifier, Object clientData, File database, int maxMemoryInMegabytes, Handler callbackHandler) {

        return INSTANCE.implementation.start(context, productIdentifier, clientData, database, maxMemoryInMegabytes, callbackHandler);
    }

    public static boolean startNewVersionAvailabilityCheck(Context context, String productIdentifier, Object clientData) {

        return INSTANCE.implementationAvailabilityCheck.start(context, productIdentifier, clientData);
    }

    public static boolean startNewVersionAvailabilityCheck(Context context, String productIdentifier, Object clientData, File database, int maxMemoryInMegabytes, Handler callbackHandler) {

        return INSTANCE.implementationAvailabilityCheck.start(context, productIdentifier, clientData, database, maxMemoryInMegabytes, callbackHandler);
    }

    @Deprecated
    public static abstract class AvailabilityCheckResultHandler {

        void handleResult(boolean isNewVersionAvailable) {

            doHandleResult(isNewVersionAvailable);
        }

        void handleError() {

            doHandleError();
        }

        protected abstract void doHandleResult(boolean isNewVersionAvailable);

        protected abstract void doHandleError();
    }

    /**
     * Uses the default database path and a 1024 MB memory limit.
     */
    @Deprecated
    public static void startAvailabilityCheck(Context context, String productIdentifier, AvailabilityCheckResultHandler resultHandler) {

        startAvailabilityCheck(context, productIdentifier, resultHandler, getDefaultDatabasePath(context), 1024);
    }

    @Deprecated
    public static void startAvailabilityCheck(Context context, String productIdentifier, AvailabilityCheckResultHandler resultHandler, File database, int maxMemoryInMegabytes) {

        AvailabilityChecker.checkAvailability(context, productIdentifier, resultHandler, database, maxMemoryInMegabytes);
    }

    public static DatabaseUpdateProgress getCurrentUpdateProgress() {

        return INSTANCE.implementation.getCurrentUpdateProgress();
    }

    public static DatabaseAvailabilityCheckProgress getCurrentAvailabilityCheckProgress() {

        return INSTANCE.implementationAvailabilityCheck.getCurrentUpdateProgress();
    }

    /**
     * A null file throws NullPointerException and a missing file throws
     * TorrilixDatabaseFileNotFoundException. If the native reader returns null, this throws
     * CorruptTorrilixDatabaseFileException.
     */
    public static TorrilixDatabaseMetaData getDatabaseMetaData(File database) throws TorrilixDatabaseFileNotFoundException, CorruptTorrilixDatabaseFileException {

        if (database == null) {

            throw new NullPointerException("database cannot be null");
        }

        if (!database.exists()) {

            throw new TorrilixDatabaseFileNotFoundException();
        }

        final TorrilixDatabaseMetaData metaData = getDatabaseMetaDataImpl(database.getAbsolutePath());

        if (metaData == null) {
            throw new CorruptTorrilixDatabaseFileException();
        }

        return metaData;
    }

    public static void cancel() {

        INSTANCE.implementation.cancel();
    }

    public static void cancelAvailabilityCheck() {

        INSTANCE.implementationAvailabilityCheck.cancel();
    }

    public static void registerListener(TorrilixDatabaseUpdaterListener listener) {

        INSTANCE.implementation.registerListener(listener);
    }

    public static void registerAvailabilityCheckListener(TorrilixDatabaseAvailabilityCheckListener listener) {

        INSTANCE.implementationAvailabilityCheck.registerListener(listener);
    }

    public static void unregisterListener(TorrilixDatabaseUpdaterListener listener) {

        INSTANCE.implementation.unregisterListener(listener);
    }

    public static void unregisterAvailabilityCheckListener(TorrilixDatabaseAvailabilityCheckListener listener) {

        INSTANCE.implementationAvailabilityCheck.unregisterListener(listener);
    }

    public static File getDefaultDatabasePath(Context context) {

        return INSTANCE.implementation.getDefaultLocalContentRepresentation(context);
    }

    /**
     * Returns the identifier recorded by the last update run, even if that run failed.
     */
    public static String getLastUsedProductIdentifier(Context context) {

        if (context == null) {

            throw new NullPointerException("context cannot be null");
        }

        return LastUsedProductIdentifier.get(context);
    }
}
