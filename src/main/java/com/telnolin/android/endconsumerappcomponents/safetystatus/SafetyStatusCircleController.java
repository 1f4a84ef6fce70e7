/*
 * Keeps a safety status circle widget in step with malware scans, app updates and stored settings.
 * staticInit fills state shared by every controller, init binds one instance to its circle,
 * handler and main screen, and start registers the listeners and draws once; stop unregisters
 * them. Every listener callback posts a redraw to the handler. updateSystemStatus draws scan
 * progress and then asks the shared status handling for the current SafetyStatus, which sets the
 * level, title, button and info line. Update events also call updateUpdateProgress, which
 * overrides the title, info line and progress. Subclasses add their own listeners through
 * doRegisterListeners and doUnregisterListeners.
 */
package com.telnolin.android.endconsumerappcomponents.safetystatus;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanAbortAllowed;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgressStep;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.SystemSafetyStatusCircle;
import com.telnolin.android.guicomponents.TextForRelativeTimeGetter;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.SafetyStatus;
import com.telnolin.android.guicomponents.mainscreen.SystemSafetyStatusHandling;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixPermissionListener;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base class for controllers of the safety status circle widget.
 * The circle animates scan progress (when scanning) or update progress (when updating).
 * Otherwise it shows when the last scan was done and what the system status is.
 */
public abstract class SafetyStatusCircleController implements UpdatesStorage.Listener,
        CommonAppUpdaterListener, ScanListenerDelayBatchAdapter.DelayedBatchScanListener,
        TorrilixPermissionListener, MalwareDetectionStorage.Listener {

    private SystemSafetyStatusCircle circle;
    private Handler handler;
    private BasicMainScreen mainscreen;
    /**
     * Status from the last updateSystemStatus run that had a circle; the click handlers read it,
     * so it is only set once such a run has happened.
     */
    private SafetyStatus currentStatus;
    /**
     * Shared by all instances and set only by staticInit; updateSystemStatus dereferences it, so
     * staticInit must run before any controller draws.
     */
    private static SystemSafetyStatusHandling staticSystemSafetyStatusHandling;
    private static LicenseTextProvider staticLicenseTextProvider;
    /**
     * Used for every string lookup and for the cancel-allowed check, so it must be set before the
     * circle is drawn.
     */
    private static Context staticContext;
    /**
     * Created in the constructor and started and stopped together with the other listeners in
     * registerListeners and unregisterListeners.
     */
    private ScanListenerDelayBatchAdapter scanListenerAdapter;

    /**
     * Builds a new list on each call, holding the malware detection storage keys passed when this
     * controller registers with MalwareDetectionStorage.
     */
    private static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionListenerKeys() {

        List<ObservableKey<?, MalwareDetectionStorage.Listener>> keys = new ArrayList<ObservableKey<?, MalwareDetectionStorage.Listener>>();
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_APP_ONLY);
        keys.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        keys.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_FULL);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_APP_ONLY);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_FULL);
        keys.add(MalwareDetectionStorage.USER_WANTS_SIGQA);
        keys.add(MalwareDetectionStorage.USER_WANTS_WEB_FILTERING);
        keys.add(MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER);
        return keys;
    }

    /**
     * Builds a new list on each call, holding the update storage keys passed when this controller
     * registers with UpdatesStorage.
     */
    private static List<ObservableKey<?, UpdatesStorage.Listener>> getUpdateListenerKeys() {

        List<ObservableKey<?, UpdatesStorage.Listener>> keys = new ArrayList<ObservableKey<?, UpdatesStorage.Listener>>();
        keys.add(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME);
        keys.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
        keys.add(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI);
        return keys;
    }

    public SafetyStatusCircleController() {
        // Each controller owns its adapter, so start() or stop() on an instance acts only on
        // that instance's adapter.
        scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
    }

    /**
     * Overwrites the static fields, so calling it again changes the handling, license text
     * provider and context for every existing controller.
     */
    public static void staticInit(SystemSafetyStatusHandling handling, LicenseTextProvider licenseTextProvider, Context context) {
        staticSystemSafetyStatusHandling = handling;
        staticLicenseTextProvider = licenseTextProvider;
        staticContext = context;
    }

    /**
     * The fields are stored before showUpdatingInfo runs, because that method needs mainscreen.
     */
    public void init(SystemSafetyStatusCircle circle, Handler handler, BasicMainScreen mainscreen) {
        this.circle = circle;
        this.handler = handler;
        this.mainscreen = mainscreen;

        showUpdatingInfo();
    }

    /**
     * Shows the first-update dialog only when the stored flag is unset, an update is in progress
     * and a main screen exists. The flag is set only in the button's click handler, so the dialog
     * can show again on later init calls until that button is pressed.
     */
    private void showUpdatingInfo() {
        try {
            if (!EndConsumerGuiStorage.FIRST_UPDATE_RUNNING_DIALOG_SHOWED.get() && CommonAppUpdater.getCurrentUpdateProgress() != null && mainscreen != null) {
                TorrilixAlertDialog.showDialogWithPositiveButton(mainscreen, mainscreen.getString(R.string.heading_update), mainscreen.getString(R.string.first_update_running), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EndConsumerGuiStorage.FIRST_UPDATE_RUNNING_DIALOG_SHOWED.set(true);
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) { // Do not crash the app just because of an issue while showing info message to users.
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("can not init update info " + e.toString());
        }
    }

    protected Handler getGuiHandler() {
        return this.handler;
    }

    /**
     * setStatusCircleClickListeners dereferences circle, so init must have run first. Registering
     * before the first redraw means changes made after that point still trigger a redraw.
     */
    public void start() {
        registerListeners();
        setStatusCircleClickListeners();
        updateSystemStatus();
    }

    public void stop() {
        unregisterListeners();
    }

    /**
     * Does nothing until init has supplied a circle. updateScanProgress sets a default info line
     * and progress first; a non-null info line from the status then replaces that line.
     */
    public void updateSystemStatus() {
        if (circle != null) {
            updateScanProgress();

            currentStatus = staticSystemSafetyStatusHandling.doCreateCurrent(mainscreen);
            circle.set(currentStatus.getSafetyLevel(), currentStatus.getStatusTitle());

            if (currentStatus.getButtonText() != null) {
                circle.enableSystemSafetyStatusButtonVisibility(true);
                circle.setSystemSafetyStatusButtonText(currentStatus.getButtonText());
                // A click listener supplied by the status takes priority; otherwise the button
                // falls back to the same handling as the symbol and the text.
                circle.setSystemSafetyStatusButtonClickListener(currentStatus.getClickListener() != null ? currentStatus.getClickListener() : new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpUserResolveSystemStatus();
                    }
                });
            } else
                circle.enableSystemSafetyStatusButtonVisibility(false);

            if (currentStatus.getInfoLine() != null) {
                circle.setFirstInfoLine(currentStatus.getInfoLine());
            }

            // Example: while a scan runs and cancelling is not allowed, the button is disabled;
            // with no scan running it is enabled whatever the cancel setting is.
            boolean cancelAllowed = ScanAbortAllowed.CANCEL_ALLOWED.get(staticContext);

            if ((TorrilixMalwareDetection.getCurrentScanProgress() != null) && (!cancelAllowed)) {
                circle.enableSystemSafetyStatusButton(false);
            } else {
                circle.enableSystemSafetyStatusButton(true);
            }
        }
    }

    /**
     * Starts the delay-batch adapter and registers with the updater, both storages and the
     * permission source, then lets the subclass add its own; unregisterListeners undoes the same
     * set.
     */
    private void registerListeners() {
        scanListenerAdapter.start();
        CommonAppUpdater.registerListener(this);
        MalwareDetectionStorage.registerListener(this, getMalwareDetectionListenerKeys());
        TorrilixMalwareDetection.registerPermissionListener(this);
        UpdatesStorage.registerListener(this, getUpdateListenerKeys());
        doRegisterListeners();
    }

    private void unregisterListeners() {
        scanListenerAdapter.stop();
        CommonAppUpdater.unregisterListener(this);
        MalwareDetectionStorage.unregisterListener(this);
        TorrilixMalwareDetection.unregisterPermissionListener(this);
        UpdatesStorage.unregisterListener(this);
        doUnregisterListeners();
    }

    protected abstract void doRegisterListeners();

    protected abstract void doUnregisterListeners();

    /**
     * Starts from 100 of 100, a full circle with an empty info line, which is what any other step
     * keeps. Example with 1000 bytes to download and 500 downloaded: the scan engine step draws
     * 500 of 4000, the antispam step 1500 of 4000, the database step 1500 of 2000.
     */
    private void updateUpdateProgress() {
        CommonAppUpdateProgress currentUpdateProgress = CommonAppUpdater.getCurrentUpdateProgress();

        if (circle != null) {
            long maxSize = 100;
            long progress = 100;
            String infoLine = "";

            if (currentUpdateProgress != null) {

                if ((currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_SCAN_ENGINE_FULL) || (currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_SCAN_ENGINE_DIFF)) {
                    infoLine = SafetyStatusCircleController.getStaticContext().getString(R.string.update_progress_step_scan_engine_diff);
                    progress = currentUpdateProgress.getBytesDownloadedSoFar();
                    maxSize = currentUpdateProgress.getBytesToBeDownloaded() * 4;
                } else if ((currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_ANTISPAM_ENGINE_FULL) || (currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_ANTISPAM_ENGINE_DIFF)) {
                    infoLine = SafetyStatusCircleController.getStaticContext().getString(R.string.update_progress_step_antispam_engine_diff);
                    progress = currentUpdateProgress.getBytesDownloadedSoFar() + currentUpdateProgress.getBytesToBeDownloaded();
                    maxSize = currentUpdateProgress.getBytesToBeDownloaded() * 4;
                } else if ((currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_DATABASE_FULL) || (currentUpdateProgress.getStep() == CommonAppUpdateProgressStep.DOWNLOADING_DATABASE_DIFF)) {
                    infoLine = SafetyStatusCircleController.getStaticContext().getString(R.string.update_progress_step_avdb_diff);
                    progress = currentUpdateProgress.getBytesDownloadedSoFar() + currentUpdateProgress.getBytesToBeDownloaded();
                    maxSize = currentUpdateProgress.getBytesToBeDownloaded() * 2;
                }

                // When the scanner is not yet ready while an update runs, the step text is
                // replaced by the restart message.
                if (!TorrilixMalwareDetection.isReadyToScan() && CommonAppUpdater.getCurrentUpdateProgress() != null) { // initial update,
                    // info is: ready to restart
                    infoLine = SafetyStatusCircleController.getStaticContext().getString(R.string.restart_after_update_finished);
                }

                circle.setTitle(SafetyStatusCircleController.getStaticContext().getString(R.string.information_update_header));
                circle.setFirstInfoLine(infoLine);
                // Only the button text changes here; the button's visibility, enablement and click
                // listener stay as updateSystemStatus left them.
                circle.setSystemSafetyStatusButtonText(SafetyStatusCircleController.getStaticContext().getString(R.string.button_initial_update_cancel));
            }
            circle.setProgress(maxSize, progress);
        }
    }

    /**
     * With no scan running, shows the last scan or infection line and a full circle; otherwise
     * shows the scanned count against the maximum.
     */
    private void updateScanProgress() {
        if (circle != null) {
            ScanProgress scanProgress = TorrilixMalwareDetection.getCurrentScanProgress();
            if (scanProgress == null) {
                circle.setFirstInfoLine(createScanInfoLine());
                circle.setProgress(100, 100);
            } else {
                circle.setFirstInfoLine(getScanProgressString());
                circle.setProgress(scanProgress.getMax(), scanProgress.getScannedCount());
            }
        }
    }

    /**
     * Symbol and text both lead to helpUserResolveSystemStatus, which uses whatever currentStatus
     * holds at click time.
     */
    private void setStatusCircleClickListeners() {
        circle.setSystemSafetyStatusSymbolClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpUserResolveSystemStatus();
            }
        });
        circle.setSystemSafetyStatusTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpUserResolveSystemStatus();
            }
        });
    }

    /**
     * Opens the status's target screen if it has one; otherwise calls the status's click listener
     * with a null view. Each status must provide one of the two.
     */
    private void helpUserResolveSystemStatus() {
        Log.i("Resolving system status");

        Class targetScreen = currentStatus.getTargetScreen();
        if (targetScreen != null) {
            mainscreen.loadFragment(targetScreen);
        } else {
            currentStatus.getClickListener().onClick(null);
        }
    }

    /**
     * Returns an empty line when the purchase type does not allow app use. Without a running scan,
     * a last scan time of 0 counts as never scanned. Example: two infections and a stored scan
     * time give the infection text, a line break, then the relative last scan text.
     */
    protected String createScanInfoLine() {
        String infectionCountString = getInfectionCountString();

        if (EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.NOT_ALLOWED_TO_USE_APP) {
            return "";
        }

        if (TorrilixMalwareDetection.getCurrentScanProgress() == null) {
            long lastScanTime = LastScanTimes.getLastScanTime();

            if (lastScanTime == 0) {
                if (infectionCountString != null) {
                    return infectionCountString;
                } else if (TorrilixMalwareDetection.isReadyToScan()) {
                    return staticContext.getString(R.string.scan_to_be_safe);
                }
                return "";
            } else {
                String infoLine = TextForRelativeTimeGetter.getTextForRelativeTime(
                        staticContext.getString(R.string.scan_menu_entry_last_scan_info), new Date(lastScanTime));
                if (infectionCountString != null) {
                    infoLine = infectionCountString + "\n" + infoLine;
                }
                return infoLine;
            }
        } else {
            // While scanning, an infection count takes priority over the scan type text; a scan
            // reason that is neither full nor app-only gets the generic progress text.
            if (infectionCountString != null) {
                return infectionCountString;
            } else if (ScanReason.getCurrent() == ScanReason.ON_DEMAND_FULL
                    || ScanReason.getCurrent() == ScanReason.AUTOMATIC_FULL) {
                return staticContext.getString(R.string.full_scan_running);
            } else if (ScanReason.getCurrent() == ScanReason.ON_DEMAND_APP_ONLY
                    || ScanReason.getCurrent() == ScanReason.AUTOMATIC_APP_ONLY) {
                return staticContext.getString(R.string.app_scan_running);
            } else {
                return staticContext.getString(R.string.anti_virus_main_screen_button_scan_progress);
            }
        }
    }

    /**
     * Returns null when no scan is running. Example: 30 of 120 items scanned passes 30 and then
     * 120 to the format string.
     */
    private String getScanProgressString() {
        if (TorrilixMalwareDetection.getCurrentScanProgress() != null) {
            int max = TorrilixMalwareDetection.getCurrentScanProgress().getMax();
            int scannedCount = TorrilixMalwareDetection.getCurrentScanProgress().getScannedCount();
            return String.format(SafetyStatusCircleController.getStaticContext().getString(R.string.scan_progress), scannedCount, max);
        } else {
            return null;
        }
    }

    /**
     * Returns null when there are no unignored infections. One infection uses the singular string;
     * for example 5 is formatted into the plural string.
     */
    protected String getInfectionCountString() {
        int infectionCount = TorrilixMalwareDetection.getUnignoredInfectionCount();

        if (infectionCount > 0) {
            if (infectionCount == 1) {
                return staticContext.getString(R.string.infection_count_1);
            } else {
                return String.format(staticContext.getString(R.string.infection_count), infectionCount);
            }
        }
        return null;
    }

    /**
     * Every callback from here down posts its work to the handler, so drawing runs on that
     * handler's thread and not on the caller's.
     */
    @Override
    public void onUpdatesStorageChanged(ObservableKey<?, UpdatesStorage.Listener> keyparam) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    @Override
    public void onUpdateCompleted(CommonAppUpdateResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // updateSystemStatus runs first so that updateUpdateProgress can then override the
                // title, info line and progress with the update's state.
                updateSystemStatus();
                updateUpdateProgress();
            }
        });
    }

    @Override
    public void onUpdateStarted(CommonAppUpdater.Step step) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
                updateUpdateProgress();
            }
        });
    }

    /**
     * Redraws only the update progress, so the title set by the status is not restored on each
     * progress tick.
     */
    @Override
    public void onUpdateProgress() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateUpdateProgress();
            }
        });
    }

    @Override
    public void onScanStarted(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    /**
     * Redraws only the scan line and progress; the status, button and title are left as they were
     * until the scan starts or completes.
     */
    @Override
    public void onScanProgress(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateScanProgress();
            }
        });
    }

    @Override
    public void onScanCompleted(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    @Override
    public void onInfectionRemoved(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    @Override
    public void onInfectionFound(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    @Override
    public void onIgnoreListModified(ScanEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    /**
     * A missing permission can change the safety status, so the whole circle is redrawn.
     */
    @Override
    public void onPermissionNotAvailable(String permission) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    /**
     * Fires for the keys from getMalwareDetectionListenerKeys, such as last scan times and
     * monitoring choices, each of which can change the status or the info line.
     */
    @Override
    public void onMalwareDetectionStorageChanged(ObservableKey<?, MalwareDetectionStorage.Listener> key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSystemStatus();
            }
        });
    }

    public BasicMainScreen getMainscreen() {
        return mainscreen;
    }

    /**
     * Null until staticInit has run.
     */
    public static Context getStaticContext() {
        return staticContext;
    }

    public SystemSafetyStatusCircle getCircle() {
        return circle;
    }

    public static LicenseTextProvider getStaticLicenseTextProvider() {
        return staticLicenseTextProvider;
    }
}
