package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.updates.engines.antispam.AntiSpamEngineUpdateEvent;
import com.telnolin.android.commonappcomponents.updates.engines.antispam.AntiSpamEngineUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.engines.antispam.AntiSpamEngineUpdateResult;
import com.telnolin.android.commonappcomponents.updates.engines.antispam.AntiSpamEngineUpdaterImplementation;
import com.telnolin.android.commonappcomponents.updates.engines.antispam.AntiSpamEngineUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.engines.scan.ScanEngineUpdateEvent;
import com.telnolin.android.commonappcomponents.updates.engines.scan.ScanEngineUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.engines.scan.ScanEngineUpdateResult;
import com.telnolin.android.commonappcomponents.updates.engines.scan.ScanEngineUpdaterImplementation;
import com.telnolin.android.commonappcomponents.updates.engines.scan.ScanEngineUpdaterListener;
import com.telnolin.android.databaseupdates.CorruptTorrilixDatabaseFileException;
import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateProgress;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;
import com.telnolin.android.databaseupdates.TorrilixDatabaseFileNotFoundException;
import com.telnolin.android.databaseupdates.TorrilixDatabaseMetaData;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdater;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdaterListener;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.updating.UpdateTask;

import java.io.File;

/**
 * The engine updater (for the scan engine and the anti-spam engine) as well as the database updater in one. Manages all update processes as well as the status of the scan and anti-spam engine.
 * <pre> The scan engine and anti-spam engine are updated before the database.</pre>
 */
public final class CommonAppUpdater implements TorrilixDatabaseUpdaterListener, ScanEngineUpdaterListener, AntiSpamEngineUpdaterListener {
    /**
     * Buffer size for automatic download is 1024.
     */
    private static final int HTTP_DOWNLOAD_BUFFER_SIZE_AUTOMATIC = 1024;

    /**
     * Buffer size for manual download is 128.
     */
    private static final int HTTP_DOWNLOAD_BUFFER_SIZE_MANUAL = 128;

    /**
     * steps of the update process
     */
    public enum Step {
        /** updating the scan engine **/
        SCAN_ENGINE,
        /** updating the anti spam engine **/
        ANTI_SPAM_ENGINE,
        /** updating the signature database **/
        DATABASE
    }

    /**
     * The single instance holding all updater state. Static methods reach it through INSTANCE, and
     * creating it runs the constructor that hooks it up to the updaters' callbacks.
     */
    private static final CommonAppUpdater INSTANCE = new CommonAppUpdater();

    /**
     * The scan engine updater used internally.
     */
    private final ScanEngineUpdaterImplementation scanEngineUpdater = new ScanEngineUpdaterImplementation();

    /**
     * The anti-spam engine updater used internally.
     */
    private final AntiSpamEngineUpdaterImplementation antiSpamEngineUpdater = new AntiSpamEngineUpdaterImplementation();

    /**
     * Collection of listeners of updater (type of {@link CommonAppUpdaterListener})
     */
    private final SafeListenerCollection<CommonAppUpdaterListener> listeners = SafeListenerCollection.newInstance();

    /**
     * Handler on the main thread that is passed to the updaters.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * workers will synchronize on that object
     */
    private static final Object monitor = new Object();

    /**
     * current step of update process. null if not running.
     */
    private Step step;

    /**
     * Whether scan engine was updated
     */
    private boolean scanEngineUpdated;

    /**
     * Whether anti-spam engine was updated
     */
    private boolean antiSpamEngineUpdated;

    /**
     * download buffer size of the current update process
     */
    private int bufferSize;

    /**
     * Callback registration depends on the permission flags when the class is first initialized.
     * If isT3UpdateAllowed is false then, scan engine callbacks never reach this object. The
     * database listener is always registered.
     */
    private CommonAppUpdater() {
        if (TorrilixApplication.isT3UpdateAllowed()) {
            scanEngineUpdater.registerListener(this);
        }
        if (TorrilixApplication.isAntiSpamUpdateAllowed()) {
            antiSpamEngineUpdater.registerListener(this);
        }
        TorrilixDatabaseUpdater.registerListener(this);
    }

    /**
     * @return ScanEngineUpdaterImplementation.getDefaultLocalContentRepresentation(context)
    **/
    private static File getScanEnginePath() {
        return INSTANCE.scanEngineUpdater.getDefaultLocalContentRepresentation(TorrilixApplication.getContext());
    }

    /**
     * @return AntiSpamEngineUpdaterImplementation.getDefaultLocalContentRepresentation(context)
    **/
    private static File getAntiSpamEnginePath() {
        return INSTANCE.antiSpamEngineUpdater.getDefaultLocalContentRepresentation(TorrilixApplication.getContext());
    }

    /**
     * @return TorrilixDatabaseUpdater.getDefaultDatabasePath(context)
    **/
    private static File getDatabasePath() {
        return TorrilixDatabaseUpdater.getDefaultDatabasePath(TorrilixApplication.getContext());
    }

    /**
     * creates the product identifier according {@link TestUpdateServerReceiver}
    */
    private static String getProductIdentifier() {
        String productId = TorrilixApplication.getUpdateServerProductIdentifier();
        // The status prefixes the identifier, e.g. BETA with identifier P gives "beta-P". The
        // default branch returns null only for a Status not handled here. currentStatus starts as
        // NORMAL and is only assigned from ACTIONS values.
        switch (TestUpdateServerReceiver.getCurrentStatus()) {
            case NORMAL:
                return productId;
            case TEST:
                return "test-" + productId;
            case ALPHA:
                return "alpha-" + productId;
            case BETA:
                return "beta-" + productId;
            default:
                return null;
        }
    }

    /**
    * Called when all steps of the current update process are done.
    */
    private static void end() {
        // Also called while the monitor is already held, from notifyListenersUpdateCompleted. Java
        // monitors are reentrant, so this does not block. Clearing step lets the next start run.
        synchronized (monitor) {
            UpdateTask.enableMainFileCaching(false);

            INSTANCE.step = null;
        }
    }

    /**
    * Called when first step of the update process starts.
    */
    private static boolean start(Context context, int bufferSize) {
        synchronized (monitor) {
            CommonAppUpdater inst = INSTANCE;

            // Only one run at a time. A second start while a step is set returns false and leaves
            // the buffer size and flags of the running update untouched.
            if (inst.step != null) {
                Log.i("Another update is already running");
                return false;
            }

            // Stored so the steps started later from callbacks use the same buffer size as the
            // first step.
            inst.bufferSize = bufferSize;

            // Reset so the final result reports only engine updates from this run.
            inst.scanEngineUpdated = false;
            inst.antiSpamEngineUpdated = false;

            boolean result = false;
            // The order is scan engine, then anti-spam engine, then database. The flags choose
            // which engine steps run.
            if (TorrilixApplication.isT3UpdateAllowed()) {
                //start with scan engine

                inst.step = Step.SCAN_ENGINE;

                // Caching stays on for the whole run and is switched off only in end().
                UpdateTask.enableMainFileCaching(true);

                // step is set before the updater starts, so cancel() and
                // getCurrentUpdateProgress() address this updater.
                result = inst.scanEngineUpdater.start(context, getProductIdentifier(), null, getScanEnginePath(), inst.bufferSize, inst.handler);

                // A failed start resets step and caching through end() so a later start can run.
                // No listener is notified.
                if (!result) {
                    end();
                }
            } else if (TorrilixApplication.isAntiSpamUpdateAllowed()) {
                //start with anti-spam engine step

                inst.step = Step.ANTI_SPAM_ENGINE;

                UpdateTask.enableMainFileCaching(true);

                result = inst.antiSpamEngineUpdater.start(context, getProductIdentifier(), null, getAntiSpamEnginePath(), inst.bufferSize, inst.handler);

                if (!result) {
                    end();
                }
            } else {
                //jump to database step

                inst.step = Step.DATABASE;

                // Main file caching is not enabled when the run begins at the database step.
                result = TorrilixDatabaseUpdater.start(context, getProductIdentifier(), null, getDatabasePath(), bufferSize, inst.handler);

                if (!result) {
                    end();
                }
            }

            return result;
        }
    }

    /**
     * Gets the meta data for the local database file. If the local database file does not exist or it cannot be read, {@code null} is
     * returned.
     *
     * @return The database meta data or {@code null} if the local database file does not exist (yet) or is corrupt.
     */
    public static TorrilixDatabaseMetaData getDatabaseMetaData() {
        // A missing file and a corrupt file are both logged and reported as null.
        try {
          Log.i("TORRILIX - CommonAppUpdater getDatabaseMetaData");
          File databasePath = getDatabasePath();
          TorrilixDatabaseMetaData result = TorrilixDatabaseUpdater.getDatabaseMetaData(databasePath);
          return result;
        } catch (TorrilixDatabaseFileNotFoundException e) {
            Log.w("No Database available");
        } catch (CorruptTorrilixDatabaseFileException e) {
            Log.w("Corrupt database");
        }
        return null;
    }

    /**
     * start update process automatically
     *
     * @param context passed to the updaters
     * @return whether update start was successful
     */
    public static boolean startAutomatic(Context context) {
        Log.i("TORRILIX - CommonAppUpdater startAutomatic");
        // Automatic runs download with a 1024-byte buffer.
        return start(context, HTTP_DOWNLOAD_BUFFER_SIZE_AUTOMATIC);
    }

    /**
     * start update process manually
     *
     * @param context passed to the updaters
     * @return whether update start was successful
     */
    public static boolean startManual(Context context) {
        Log.i("TORRILIX - CommonAppUpdater startManual");
        // Manual runs download with a 128-byte buffer, through the same single-run check in start.
        return start(context, HTTP_DOWNLOAD_BUFFER_SIZE_MANUAL);
    }

    public static void registerListener(CommonAppUpdaterListener listener) {
        INSTANCE.listeners.add(listener);
    }

    public static void unregisterListener(CommonAppUpdaterListener listener) {
        INSTANCE.listeners.remove(listener);
    }

    /**
     * get scan engine meta data for update purpose.
     *
     * @return The meta data or {@code null} if the scan engine does not exist (yet) or could not be read.
     */
    public static ScanEngineMetaData getScanEngineMetaData() {
        Log.i("TORRILIX - CommonAppUpdater getScanEngineMetaData");
        File pathBuf = getScanEnginePath();
        // The existence check and the native read both use the absolute path.
        File path = new File(pathBuf.getAbsolutePath());
        if (!path.exists()) {
            Log.w("File not found: " + path.getAbsolutePath());
            return null;
        }
        // Reached only when the file exists, so a null here means it could not be read.
        ScanEngineMetaData result = getScanEngineMetaDataImpl(path.getAbsolutePath());
        if (result == null) {
            Log.e("File exists, but could not be read, returning null");
        }
        return result;
    }

    /**
     * get anti-spam engine meta data for update purpose.
     *
     * @return The meta data or {@code null} if the anti-spam engine does not exist (yet) or could not be read.
     */
    public static AntiSpamEngineMetaData getAntiSpamEngineMetaData() {
        Log.i("TORRILIX - CommonAppUpdater getAntiSpamEngineMetaData");
        File pathBuf = getAntiSpamEnginePath();
        File path = new File(pathBuf.getAbsolutePath());
        if (!path.exists()) {
            Log.w("File not found: " + path.getAbsolutePath());
            return null;
        }
        AntiSpamEngineMetaData result = getAntiSpamEngineMetaDataImpl(path.getAbsolutePath());
        if (result == null) {
            Log.e("File exists, but could not be read, returning null");
        }
        return result;
    }

    /**
     * Get the formatted build of the scan engine without its last two
     *   characters, or an empty string if no meta data is available.
     */
    public static String getScanEngineVersionWithDots() {
        Log.i("TORRILIX - CommonAppUpdater getScanEngineVersionWithDots");
        ScanEngineMetaData md = getScanEngineMetaData();
        if (md == null) {
            // A missing engine gives an empty string rather than null.
            return "";
        }
        String buildStr = md.getFormattedBuild();
        // Drops the last two characters, e.g. a formatted build "abcdef" gives "abcd".
        return (String) buildStr.subSequence(0, buildStr.length() - 2);
    }

    /**
     * Get the formatted build of the anti-spam engine without its last two
     *   characters, or an empty string if no meta data is available.
     */
    public static String getAntiSpamEngineVersionWithDots() {
        Log.i("TORRILIX - CommonAppUpdater getAntispamEngineVersionWithDots");
        AntiSpamEngineMetaData md = getAntiSpamEngineMetaData();
        if (md == null) {
            return "";
        }
        String buildStr = md.getFormattedBuild();
        return (String) buildStr.subSequence(0, buildStr.length() - 2);
    }

    /**
     * Cancels the update of the current step, if there is one running.
     */
    public static void cancel() {
        // Only the current step's updater is cancelled. Its CANCELLED completion then reports to
        // listeners and ends the whole run, so later steps never start. With no step set this does
        // nothing.
        synchronized (monitor) {
            CommonAppUpdater inst = INSTANCE;

            if (inst.step != null) {
                switch (inst.step) {
                    case SCAN_ENGINE:
                        inst.scanEngineUpdater.cancel();
                        break;
                    case ANTI_SPAM_ENGINE:
                        inst.antiSpamEngineUpdater.cancel();
                        break;
                    case DATABASE:
                        TorrilixDatabaseUpdater.cancel();
                        break;
                }
            }
        }
    }

    /**
     * @return currently downloaded data relative to the maximum of the
     *   current step, or {@code null} if no update is running.
     */
    public static CommonAppUpdateProgress getCurrentUpdateProgress() {
        synchronized (monitor) {
            CommonAppUpdater inst = INSTANCE;

            // Byte counts cover only the current step, not the whole run.
            if (inst.step != null) {
                switch (inst.step) {
                    case SCAN_ENGINE:
                        ScanEngineUpdateProgress scanEngineProgress = inst.scanEngineUpdater.getCurrentUpdateProgress();
                        return new CommonAppUpdateProgress(CommonAppUpdateProgressStep.DOWNLOADING_SCAN_ENGINE_FULL,
                                scanEngineProgress.getBytesDownloadedSoFar(),
                                scanEngineProgress.getBytesToBeDownloaded());

                    case ANTI_SPAM_ENGINE:
                        AntiSpamEngineUpdateProgress antiSpamEngineProgress = inst.antiSpamEngineUpdater.getCurrentUpdateProgress();
                        return new CommonAppUpdateProgress(
                                CommonAppUpdateProgressStep.DOWNLOADING_ANTISPAM_ENGINE_FULL,
                                antiSpamEngineProgress.getBytesDownloadedSoFar(),
                                antiSpamEngineProgress.getBytesToBeDownloaded());

                    case DATABASE:
                        DatabaseUpdateProgress databaseProgress = TorrilixDatabaseUpdater.getCurrentUpdateProgress();
                        // Before the database download begins there is no progress object, so 0 of
                        // 0 bytes is reported.
                        if (databaseProgress == null) {
                            // progress (downloadedbytes, tobedownloaded) not started yet
                            return new CommonAppUpdateProgress(CommonAppUpdateProgressStep.DOWNLOADING_DATABASE_FULL, 0L, 0L);
                        } else {
                            return new CommonAppUpdateProgress(CommonAppUpdateProgressStep.DOWNLOADING_DATABASE_FULL,
                                    databaseProgress.getBytesDownloadedSoFar(), databaseProgress.getBytesToBeDownloaded());
                        }
                }
            }
            return null;
        }
    }

    /**
     * @return TorrilixDatabaseUpdater.getDefaultDatabasePath(context)
    **/
    public static File getDefaultDatabasePath() {
        return TorrilixDatabaseUpdater.getDefaultDatabasePath(TorrilixApplication.getContext());
    }

    private void notifyListenersUpdateStarted(final Step currentStep) {
        listeners.iterate(new SafeListenerCollection.ListenerTask<CommonAppUpdaterListener>() {
            @Override
            protected void doRun(CommonAppUpdaterListener listener) {
                listener.onUpdateStarted(currentStep);
            }
        });
    }

    private void notifyListenersUpdateProgress() {
        listeners.iterate(new SafeListenerCollection.ListenerTask<CommonAppUpdaterListener>() {
            @Override
            protected void doRun(CommonAppUpdaterListener listener) {
                listener.onUpdateProgress();
            }
        });
    }

    /**
     * end() runs only after every listener has been called. While onUpdateCompleted runs, step is
     * still set, so a start called from a listener returns false.
     */
    private void notifyListenersUpdateCompleted(final CommonAppUpdateResult result) {
        listeners.iterate(new SafeListenerCollection.ListenerTask<CommonAppUpdaterListener>() {
            @Override
            protected void doRun(CommonAppUpdaterListener listener) {
                listener.onUpdateCompleted(result);
            }
        });

        //the update process is finished
        end();
    }

    @Override
    public void onScanEngineUpdateStarted(ScanEngineUpdateEvent event) {
        notifyListenersUpdateStarted(Step.SCAN_ENGINE);
    }

    @Override
    public void onScanEngineUpdateProgress(ScanEngineUpdateEvent event) {
        notifyListenersUpdateProgress();
    }

    @Override
    public void onScanEngineUpdateCompleted(ScanEngineUpdateResult result,
            ScanEngineUpdateEvent event) {
        synchronized (monitor) {
            // Cancellation gives the no-argument result. Errors map to codes: 1 download, 2 local
            // file, 4 internal, 5 certificate. Each of these ends the run. Any other result moves
            // on to the next step.
            switch (result) {
                case CANCELLED:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult());
                    return;
                case DOWNLOAD_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_DOWNLOAD_FAILED));
                    return;
                case INTERNAL_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_UNKNOWN));
                    return;
                case LOCAL_FILE_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_LOCAL_FILE_PROBLEM));
                    return;
                // Recorded for the final result. Other non-error results continue without setting
                // the flag.
                case SCAN_ENGINE_UPDATED:
                    scanEngineUpdated = true;
                    break;
                case CERTIFICATE_CHECK_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.CERTIFICATE_INVALID_ERROR));
                    return;
                default:
                    break;
            }

            if (TorrilixApplication.isAntiSpamUpdateAllowed()) {
                //go to anti-spam engine step
                this.step = Step.ANTI_SPAM_ENGINE;

                // step is switched before the anti-spam updater starts, so cancel() and progress
                // queries target it. It uses the buffer size and handler stored at the start of the
                // run.
                // A refused start that reported no result of its own ends the run.
                if (!antiSpamEngineUpdater.start(TorrilixApplication.getContext(), getProductIdentifier(), null, getAntiSpamEnginePath(), bufferSize, handler)
                        && this.step == Step.ANTI_SPAM_ENGINE) {
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_UNKNOWN));
                }
            } else {
                startDatabaseStep();
            }
        }
    }

    @Override
    public void onAntiSpamEngineUpdateStarted(AntiSpamEngineUpdateEvent event) {
        notifyListenersUpdateStarted(Step.ANTI_SPAM_ENGINE);
    }

    @Override
    public void onAntiSpamEngineUpdateProgress(AntiSpamEngineUpdateEvent event) {
        notifyListenersUpdateProgress();
    }

    @Override
    public void onAntiSpamEngineUpdateCompleted(AntiSpamEngineUpdateResult result,
            AntiSpamEngineUpdateEvent event) {
        synchronized (monitor) {
            // Same mapping of cancellation and error codes as the scan engine step.
            switch (result) {
                case CANCELLED:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult());
                    return;
                case DOWNLOAD_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_DOWNLOAD_FAILED));
                    return;
                case INTERNAL_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_UNKNOWN));
                    return;
                case LOCAL_FILE_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_LOCAL_FILE_PROBLEM));
                    return;
                case CERTIFICATE_CHECK_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.CERTIFICATE_INVALID_ERROR));
                    return;
                case ANTI_SPAM_ENGINE_UPDATED:
                    // Recorded for the final result. Other non-error results go on to the database
                    // step without setting the flag.
                    antiSpamEngineUpdated = true;
                    break;
                default:
                    break;
            }

            startDatabaseStep();
        }
    }

    /**
     * The last step, started from an engine step's completion. Its completion callback reports the
     * result for the whole run; a refused start ends the run at once.
     */
    private void startDatabaseStep() {
        //go to database step
        this.step = Step.DATABASE;

        if (!TorrilixDatabaseUpdater.start(TorrilixApplication.getContext(),
                        getProductIdentifier(), null, getDatabasePath(),
                        bufferSize, handler)) {
            notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_UNKNOWN));
        }
    }

    @Override
    public void onDatabaseUpdateStarted(DatabaseUpdateEvent event) {
        notifyListenersUpdateStarted(Step.DATABASE);
    }

    @Override
    public void onDatabaseUpdateProgress(DatabaseUpdateEvent event) {
        notifyListenersUpdateProgress();
    }

    @Override
    public void onDatabaseUpdateCompleted(DatabaseUpdateResult result, DatabaseUpdateEvent event) {
        synchronized (monitor) {
            switch (result) {
                case DATABASE_UPDATED:
                    // The final result combines whether the database changed with the engine flags
                    // collected in earlier steps.
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(true, scanEngineUpdated, antiSpamEngineUpdated));
                    break;
                case DATABASE_WAS_UP_TO_DATE:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(false, scanEngineUpdated, antiSpamEngineUpdated));
                    break;
                case DOWNLOAD_ERROR:
                    // Error codes match the engine steps: 1 download, 4 internal, 2 local file.
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_DOWNLOAD_FAILED));
                    break;
                case CANCELLED:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult());
                    break;
                case INTERNAL_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_UNKNOWN));
                    break;
                case LOCAL_FILE_ERROR:
                    notifyListenersUpdateCompleted(new CommonAppUpdateResult(CommonAppUpdateResult.ERROR_CODE_LOCAL_FILE_PROBLEM));
                    break;
            }
        }
    }

    @Override
    public void onPermissionNotAvailable(String s) {
        // Only re-checks the permissions. The current step and the run state are left unchanged.
        TorrilixPermissionChecker.checkAllPermissionsGranted(TorrilixApplication.getContext());
    }

    /**
     * Callers pass an absolute path of an existing file and treat null as unreadable.
     */
    private static native ScanEngineMetaData getScanEngineMetaDataImpl(String path);

    private static native AntiSpamEngineMetaData getAntiSpamEngineMetaDataImpl(String path);
}
