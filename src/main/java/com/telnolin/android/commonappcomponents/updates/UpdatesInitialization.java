package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telnolin.android.databaseupdates.TorrilixDatabaseMetaData;
import com.telnolin.android.internal.databaseupdates.UrlParameterSwitch;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.MainFileUrl;

/**
 * A utility class required to add the UServices URL parameter C and to init other components
 */
public final class UpdatesInitialization {
    /**
     * Private constructor to prevent instantiation of this class
     */
    private UpdatesInitialization() {
    }

    /**
     * A missing package info is rethrown unchecked, so building parameter C fails rather than
     * sending a value without the app version.
     */
    private static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Could not retrieve app version code", e);

            throw new RuntimeException(e);
        }
    }

    private static void addUrlParameterC() {
        // The default parameter C is switched off before a parameter with the same name is
        // registered below.
        UrlParameterSwitch.disableDefaultUrlParameterC();

        MainFileUrl.addUrlParameter("C", new MainFileUrl.UrlParameterRetriever() {
            private int getDatabaseVersion() {
                // A missing database file and unreadable metadata both report version 0.
                if (!CommonAppUpdater.getDefaultDatabasePath().exists()) {
                    return 0;
                } else {
                    TorrilixDatabaseMetaData databaseMetaData = CommonAppUpdater.getDatabaseMetaData();

                    return (databaseMetaData != null) ? databaseMetaData.getVersion() : 0;
                }
            }

            @Override
            protected String doRetrieveUrlParameter(Context context) {
                ScanEngineMetaData scanEngineMetaData = CommonAppUpdater.getScanEngineMetaData();

                // Format is appVersion.engineBuild.databaseVersion. For example, app 42, engine
                // build 1234 and database 567 give "42.1234.567", and an app with no engine
                // metadata and no database gives "42.0.0".
                return getAppVersionCode(context) + "." + ((scanEngineMetaData != null) ? scanEngineMetaData.getBuild() : 0L)
                        + "." + getDatabaseVersion();
            }
        });
    }

    /**
     * Sets up the update system by adding the UServices URL parameter C (which contains the app version, the scan engine build
     * and the database version), initializing the attributed objects, recording the time of successful updates and registering
     * the TestUpdateServerReceiver.
     *
     * @param context - the context
     */
    public static void initialize(Context context) {
        addUrlParameterC();
        UpdateWakeLock.init(context);
        UpdateSchedulingPreferenceListener.init(context);

        CommonAppUpdater.registerListener(new CommonAppUpdaterListener() {
            @Override
            public void onUpdateStarted(CommonAppUpdater.Step step) {
                // we don't need to respond to update start
            }

            @Override
            public void onUpdateProgress() {
                // we don't need to respond to the progress
            }

            @Override
            public void onUpdateCompleted(CommonAppUpdateResult result) {
                // Failed or cancelled updates leave the stored time unchanged, so it stays 0 until
                // the first successful update.
                if ((!result.hasFailed()) && (!result.wasCancelled())) {
                    UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.set(System.currentTimeMillis());
                }
            }
        });

        TestUpdateServerReceiver.register(context);
    }
}
