/*
 * Keeps the SDK's malware detection and theft protection features in line with the user's stored
 * preferences and the current license level. init saves the context and a RemoteControlEnabler in
 * static fields and applies all settings once. It then registers listeners on malware detection
 * storage, theft protection storage (only when the app has theft protection) and the access
 * checker, and each listener re-applies its group of settings. Malware settings are applied on a
 * background executor, while theft protection settings are applied on whichever thread triggers
 * them. Before setup is complete, init also waits for the first database update and for the end of
 * setup, and schedules the recurring access check only then.
 */
package com.telnolin.android.endconsumerappcomponents.access;

import android.content.Context;
import android.os.AsyncTask;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdater;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdaterListener;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.ikaruslicensing.AllowedFeatures;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.EndConsumerCheckAccessTask;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.CustomWebFiltering;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.WebFilteringMode;
import com.telnolin.android.owntheftprotection.RemoteControlEnabler;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixSimChangeDetector;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers listeners monitoring changes of TORRILIX end consumer app settings and adjusts the
 * TORRILIX app SDK's features accordingly.
 */
public final class EndConsumerAppFeatureController {

    /**
     * Set by init and read by the malware and theft protection adjustments, so init must run
     * before any of them.
     */
    private static Context staticContext;

    /**
     * Created once in init; it is used only when the app has full theft protection.
     */
    private static RemoteControlEnabler staticRemoteControlEnabler;

    // adjust malware detection settings
    private static void adjustMalwareDetectionSettings() {
        // AsyncTask.execute uses the serial default executor, so adjustments triggered in quick
        // succession run one after another rather than overlapping.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                enableSigqa();
            }
        });
    }

    /**
     * Applies every malware detection setting, not just sigqa. It does nothing while the signature
     * database is not ready, which is why init re-triggers it after the first database update.
     */
    private static void enableSigqa() {
        AllowedFeatures allowed = EndConsumerAccessChecker.getInstance().getAllowedFeatures();
        Log.i("enableSiqga");
        // use sigqa
        // need to check if signature database was downloaded correctly
        if (TorrilixMalwareDetection.isReadyToScan()) {
            // A feature is on only if the user wants it and the license is anything but NONE; for
            // example, a user preference of true with NONE allowed gives false.
            TorrilixMalwareDetection.enableAppMonitoring(MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get() && (allowed != AllowedFeatures.NONE));
            TorrilixMalwareDetection.enableExternalStorageMonitoring(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get() && (allowed != AllowedFeatures.NONE));
            if (TorrilixMalwareDetection.isReadyToScan()){
                // Sigqa follows the user preference alone, whatever the license level.
                TorrilixMalwareDetection.enableSigQa(MalwareDetectionStorage.USER_WANTS_SIGQA.get());
            }

            try {
                // Collects every file under dataDir/sigqa, including subdirectories; a null result
                // means the directory could not be listed, and no permissions are changed.
                List<File> sigqaFilesPath =getFilesPath(staticContext.getApplicationInfo().dataDir + File.separatorChar +"sigqa");
                if(sigqaFilesPath != null){
                    for(File file : sigqaFilesPath) {
                        // Runs one shell chmod per file, giving read and write to owner and group
                        // and no access to others.
                        Process process = Runtime.getRuntime().exec("chmod 660 "+ file.getAbsolutePath());
                        try {
                            // Each process is waited for before the next file is handled, and its
                            // output streams are closed in finally even if waitFor is interrupted.
                            process.getOutputStream().close();
                            process.waitFor();
                        } finally {
                            process.getInputStream().close();
                            process.getErrorStream().close();
                        }
                    }
                }

            } catch (UnsupportedEncodingException e) {
                Log.e("Failed to set sigqa files " + e.toString());
            } catch (IOException e) {
                Log.e("Failed to set sigqa files " + e.toString());
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the executor thread. Because the catch sits
                // outside the loop, the first failure ends the remaining chmods, but adware and
                // web filtering are still applied afterwards.
                Thread.currentThread().interrupt();
                Log.e("Failed to set sigqa files " + e.toString());
            }

            // PUA detection also ignores the license level.
            TorrilixMalwareDetection.enableAdwareDetection(MalwareDetectionStorage.USER_WANTS_PUA_DETECTION.get());
            // Web filtering needs both the ALL license and the user preference; any other
            // combination, including a license that is neither NONE nor ALL, switches it to
            // DISABLED.
            if(allowed == AllowedFeatures.ALL && MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.get()) {
                // Picks the manual blocking variant that matches whether the URL filter for
                // Android 6 and above is available.
                if(TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove()) {
                    TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.MANUAL_BLOCKING);
                } else {
                    TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.MANUAL_BLOCKING_PRE_ANDROID_6);
                }
            } else {
                TorrilixMalwareDetection.setWebFilteringMode(WebFilteringMode.DISABLED);
            }
        }
    }

    // adjust theft protection settings
    private static void adjustTheftProtectionSettings() {
        AllowedFeatures allowed = EndConsumerAccessChecker.getInstance().getAllowedFeatures();
        // All theft protection features require the ALL license, and each one additionally
        // requires its own user preference.
        boolean enableTheftProtectionFeatures = allowed == AllowedFeatures.ALL;
        Log.i("User allowed to use features: " + enableTheftProtectionFeatures);

        TorrilixSimChangeDetector.enable(enableTheftProtectionFeatures && TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.get());

        // SIM change detection applies with any theft protection, but the four remote commands are
        // set only with full theft protection.
        if (TorrilixApplication.hasFullTheftProtection()) {
            // The app resource decides whether the remote alarm uses the default alarm.
            boolean useDefaultAlarm = staticContext.getResources().getBoolean(R.bool.use_default_alarm);
            staticRemoteControlEnabler.enableLock(enableTheftProtectionFeatures && TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get());
            staticRemoteControlEnabler.enableAlarm(enableTheftProtectionFeatures && TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get(), useDefaultAlarm);
            staticRemoteControlEnabler.enableLocate(enableTheftProtectionFeatures && TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get());
            staticRemoteControlEnabler.enableWipe(enableTheftProtectionFeatures && TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get());
        }
    }

    // adjust SDK settings
    private static  void adjustSdkSettings()  {
        // Malware settings are queued in the background and return at once, while theft protection
        // settings are applied synchronously and only when the app has theft protection.
        adjustMalwareDetectionSettings();
        if (TorrilixApplication.hasTheftProtection()) {
            adjustTheftProtectionSettings();
        }
    }

    /**
     * A change to any of these keys re-applies the whole set of malware settings, not just the
     * changed one.
     */
    private static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionKeys() {
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> keys = new ArrayList<>();
        keys.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        keys.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        keys.add(MalwareDetectionStorage.USER_WANTS_SIGQA);
        keys.add(MalwareDetectionStorage.USER_WANTS_WEB_FILTERING);
        keys.add(MalwareDetectionStorage.USER_WANTS_PUA_DETECTION);
        return keys;
    }

    private static void registerMalwareDetectionListener() {
        // Check which keys we want to register our listener for
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> keys = getMalwareDetectionKeys();
        // The changed key is ignored; every notification re-applies all malware settings.
        MalwareDetectionStorage.registerListener(new MalwareDetectionStorage.Listener() {
            @Override
            public void onMalwareDetectionStorageChanged(ObservableKey<?, MalwareDetectionStorage.Listener> key) {
                adjustMalwareDetectionSettings();
            }
        }, keys);
    }

    private static List<ObservableKey<?, TheftProtectionStorage.Listener>> getTheftProtectionKeys() {
        List<ObservableKey<?, TheftProtectionStorage.Listener>> keys = new ArrayList<>();
        keys.add(TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION);
        keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_ALARM);
        keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_LOCK);
        keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_TRACK);
        keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_WIPE);
        keys.add(TheftProtectionStorage.USER_WANTS_RESPONSE_SMS);
        return keys;
    }

    private static void registerTheftProtectionListener() {
        // Check which keys we want to register our listener for
        List<ObservableKey<?, TheftProtectionStorage.Listener>> keys = getTheftProtectionKeys();
        // Every notification re-applies all theft protection settings, whichever key changed.
        TheftProtectionStorage.registerListener(new TheftProtectionStorage.Listener() {
            @Override
            public void onTheftProtectionStorageChanged(ObservableKey<?, TheftProtectionStorage.Listener> key) {
                adjustTheftProtectionSettings();
            }
        }, keys);
    }

    // register for checking access
    private static void registerAccessListener() {
        // A license change can switch features on or off in both groups, so both are re-applied.
        EndConsumerAccessChecker.getInstance().addEventListener(new AccessEventListener() {
            @Override
            public void onAccessChanged() {
                adjustSdkSettings();
            }
        });
    }

    /**
     * Sets the SDK's features according to the TORRILIX app's stored end consumer settings and
     * registers listeners to adjust the SDK's features settings on every settings change.
     */
    public static void init(final Context context) {
        // The static fields are set before the first adjustment because both adjustment paths read
        // them.
        staticContext = context;
        staticRemoteControlEnabler = new RemoteControlEnabler(context);
        // Settings are applied once before any listener exists, so the SDK matches storage even if
        // nothing ever changes.
        adjustSdkSettings();
        registerMalwareDetectionListener();
        if (TorrilixApplication.hasTheftProtection()) {
            registerTheftProtectionListener();
        }
        registerAccessListener();

        // check registered SDK features
        // adjust again after setup is finished
        if (!EndConsumerGuiStorage.SETUP_COMPLETED.get()) {
            if (!TorrilixMalwareDetection.isReadyToScan()) {
                // Before the database is ready, the first enableSigqa call did nothing, so the
                // settings are re-applied when the first update completes, whatever its result.
                // The listener then removes itself so that this happens only once.
                TorrilixDatabaseUpdater.registerListener(new TorrilixDatabaseUpdaterListener() {
                    @Override
                    public void onDatabaseUpdateStarted(DatabaseUpdateEvent databaseUpdateEvent) {}
                    @Override
                    public void onDatabaseUpdateProgress(DatabaseUpdateEvent databaseUpdateEvent) {}
                    @Override
                    public void onPermissionNotAvailable(String s) {}

                    @Override
                    public void onDatabaseUpdateCompleted(DatabaseUpdateResult databaseUpdateResult, DatabaseUpdateEvent databaseUpdateEvent) {
                        adjustMalwareDetectionSettings();
                        TorrilixDatabaseUpdater.unregisterListener(this);
                    }
                });
            }

            SetupActivityOrder.getInstance().addListener(new SetupActivityOrder.Listener() {
                @Override
                public void onAllPoliciesAccepted() {
                }

                @Override
                public void onMainInitializedFinished() {
                }

                @Override
                public void onSetupFinished() {
                    if (TorrilixApplication.hasTheftProtection()) {
                        // At the end of setup, UPDATE_SIM_CARD_ID is cleared only for apps with
                        // theft protection.
                        TheftProtectionStorage.UPDATE_SIM_CARD_ID.set(false);
                    }
                    // Until setup finishes, the recurring access check is not scheduled; after
                    // setup it is scheduled once here, and on later starts it is scheduled
                    // directly in the else branch.
                    Scheduler.scheduleRecurringLater(context, EndConsumerCheckAccessTask.class);
                }
            });
        } else {
            Scheduler.scheduleRecurringLater(context, EndConsumerCheckAccessTask.class);
        }
    }

    /**
     * Passes the given {@link com.telnolin.android.malwaredetection.CustomWebFiltering}
     * object to the SDK. The SDK will then use it to filter URLs.
     * @param customWebFiltering    the object through which the SDK will execute custom URL
     *                              filtering
     */
    public static void setCustomWebFiltering(CustomWebFiltering customWebFiltering) {
        TorrilixMalwareDetection.setCustomWebFiltering(customWebFiltering);
    }

    // collects all files below the given directory, or null if it cannot be listed
    public static List<File> getFilesPath(String parentDirPath) {
        // Entries that are neither files nor directories are skipped, and unreadable
        // subdirectories are dropped, so only an unreadable top-level directory yields null. For
        // example, a directory holding a.txt and sub/b.txt gives both files, in listFiles order.
        List<File> allFiles = new ArrayList<File>();

        File[] fstatus = new File(parentDirPath).listFiles();
        if(fstatus != null) {
            for(File aFstatus : fstatus) {
                if(aFstatus.isFile()) {
                    allFiles.add(aFstatus);
                    continue;
                }
                if(aFstatus.isDirectory()) {
                    List<File> subDirFiles = getFilesPath(aFstatus.getAbsolutePath());
                    if (subDirFiles != null) {
                        allFiles.addAll(subDirFiles);
                    }
                }
            }
        } else {
            return null;
        }
        return allFiles;
    }
}
