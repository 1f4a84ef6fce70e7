package com.telnolin.android.appblocking;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;
import com.telnolin.android.utils.TorrilixInstalledAppsRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@ClassEncryption
@StringEncryption
public final class TorrilixAppBlocker
{
    private static final Object LOCK                                    = new Object();
    private static final String INTENT_EXTRA_KEY_PACKAGE_NAME           = "blockedAppPackageName";

    private static AppLockDatabaseClient appLockDatabaseClient;

    private static Context staticContext;
    private static Class<? extends Activity> staticBlockScreenClass;

    static final StringStorageKey UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED = StorageKey.newInstance(getFullKey("unlocked_app"), "");
    static final BooleanStorageKey BLOCK_APPS_IF_SCREEN_IS_OFF =  StorageKey.newInstance(getFullKey("blockAppsIfScreenIsOff"), false);

    private static List<String> appsNotBlocked = new ArrayList<String>()
    {
        {
                add("android");
                add("com.android.documentsui");
                add("com.huawei.android.internal.app");
        }
    };

    private static String getFullKey(final String key)
    {
        return "com.telnolin.android.appblocking." + key;
    }

    private static final TorrilixAppLaunchDetector.Listener LISTENER = new TorrilixAppLaunchDetector.Listener()
    {
        @Override
        public void onAppLaunched(final String packageName)
        {
            synchronized (LOCK)
            {
                Log.i(packageName);

                if (shouldAppBeLocked(packageName))
                {
                    Log.i("Blocking app: " + packageName);
                    block(packageName);
                }
                else if (unlockPreviousLaunchedApp(packageName))
                {
                    UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.set(staticContext,"");
                }
            }
        }

        @Override
        public void onAppIsNotDisplayedOverOtherApps()
        {
            // Nothing to do
        }

        @Override
        public void onUsageStatsPermissionNotGranted()
        {
            // Nothing to do
        }
    };

    private static boolean shouldAppBeLocked(String packageName)
    {
        return appLockDatabaseClient.isAppBlocked(packageName)
                && !UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.get(staticContext)
                .equalsIgnoreCase(packageName);
    }

    private static boolean unlockPreviousLaunchedApp(String packageName)
    {
        return !appLockDatabaseClient.isAppBlocked(packageName)
                    && !appsNotBlocked.contains(packageName)
                    && !packageName.equalsIgnoreCase(getAppLauncherPackageName())
                    && !packageName.equalsIgnoreCase(staticContext.getApplicationInfo().packageName)
                    && !UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.get(staticContext)
                    .equalsIgnoreCase(packageName);
    }

    private static String getAppLauncherPackageName()
    {
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo =
                staticContext.getPackageManager().resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }

    private TorrilixAppBlocker()
    {
    }

    private static void block(final String packageName)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(staticContext, staticBlockScreenClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(TorrilixAppBlocker.INTENT_EXTRA_KEY_PACKAGE_NAME, packageName);
                staticContext.startActivity(intent);
            }
        });
    }

    static void checkInitializeCalled()
    {
        synchronized (TorrilixAppBlocker.LOCK)
        {
            if (staticBlockScreenClass==null)
            {
                throw new TorrilixAppBlockerNotInitializedException();
            }
        }
    }

    /**
     * Initializes internal state. Call this first (before calling any other method of this class),
     * but only <b>once</b> during the lifetime of your app.<br/>
     * Example: MyApp.onCreate
     *
     * @param context app's context
     * @param blockScreenClass activity that should be started when a blocked app is started
     */
    public static void initialize(Context context,
                                  Class<? extends Activity> blockScreenClass,
                                  Notification serviceNotification,
                                  int notificationId,
                                  String channelId,
                                  String channelName)
    {
        initialize(context, blockScreenClass, new Handler(Looper.getMainLooper()),
                serviceNotification, notificationId, channelId, channelName);
    }

    public static void initialize(Context context,
                                  Class<? extends Activity> blockScreenClass,
                                  Handler handler,
                                  Notification serviceNotification,
                                  int notificationId,
                                  String channelId,
                                  String channelName)
    {
        if (context==null)
        {
            throw new NullPointerException("context cannot be null");
        }

        synchronized (TorrilixAppBlocker.LOCK)
        {
            if (staticBlockScreenClass !=null)
            {
                Log.w("Already initialized");
                return;
            }

            staticContext = context;
            staticBlockScreenClass = blockScreenClass;
            appLockDatabaseClient = new AppLockDatabaseClient(staticContext);
            UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.set(staticContext,"");
            TorrilixAppLaunchDetector.initialize(staticContext, handler,
                    serviceNotification, notificationId, channelId, channelName);
            setAppsIntoLockStatus();
            updateDbWithNewInstalledApps();
        }
    }


    private static void updateDbWithNewInstalledApps()
    {

        List<ResolveInfo> installedAppsFromPackageManager =
                TorrilixInstalledAppsRetriever.retrieveInstalledAppsInfo(staticContext);
        List<BlockedApp> allRegisteredAppsInDb = appLockDatabaseClient.getAllApps();

        for (ResolveInfo installedApp : installedAppsFromPackageManager)
            addNewInstalledAppIntoDb(installedApp);
        for(BlockedApp registeredApp : allRegisteredAppsInDb)
            removeAppFromDb(registeredApp);
    }

    private static void addNewInstalledAppIntoDb(ResolveInfo installedApp)
    {
        if(appLockDatabaseClient.getAppBlockedByPackageName(installedApp.activityInfo.packageName)==null)
            appLockDatabaseClient.initializeApp(staticContext,
                    installedApp.activityInfo.applicationInfo);
    }

    private static void removeAppFromDb(BlockedApp blockedApp)
    {
        try
        {
            staticContext.getPackageManager().getPackageInfo(blockedApp.getAppPackageName(),
                    0);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            appLockDatabaseClient.removeFromDB(blockedApp.getAppPackageName());
        }
    }

    /**
     * Unlocks all apps at once. Also clears the stored password.
     */
    public static void resetAppBlocking()
    {
        List<ResolveInfo> installedAppsFromPackageManager =
                TorrilixInstalledAppsRetriever.retrieveInstalledAppsInfo(staticContext);

        for(ResolveInfo appInPackageManager : installedAppsFromPackageManager)
            appLockDatabaseClient.setAppLockStatus(appInPackageManager.activityInfo.packageName,
                    false);

        TorrilixAppBlockerPassword.clearPassword(staticContext);
    }

    /**
     * Block some or all past and future apps specified by packageNames.<br/>
     * If this method is called multiple times with different arguments, packages given earlier
     * remain blocked.
     */
    public static void setAppsToBeBlocked(Collection<String> packageNames)
    {
        checkInitializeCalled();

        if (packageNames==null)
        {
            throw new NullPointerException("packageNames cannot be null");
        }

        synchronized (TorrilixAppBlocker.LOCK)
        {
            if(packageNames.contains(staticContext.getPackageName()))
            {
                Log.e("Attempt to block oneself detected!");
            }
            else
            {
                for (String packageName : packageNames)
                    appLockDatabaseClient.setAppLockStatus(packageName, true);
            }
        }
    }

    /**
     * Unblock some blocked apps specified by packageNames.
     */
    public static void setAppsToBeUnblocked(Collection<String> packageNames)
    {
        checkInitializeCalled();

        if (packageNames==null)
        {
            throw new NullPointerException("packageName cannot be null");
        }

        synchronized (TorrilixAppBlocker.LOCK)
        {
            if(packageNames.contains(staticContext.getPackageName()))
            {
                Log.e("Attempt to unblock oneself detected!");
            }
            else
            {
                for (String packageName : packageNames)
                    appLockDatabaseClient.setAppLockStatus(packageName, false);
            }
        }
    }

    /**
     * Unlock a blocked app using a password.
     *
     * @return true if the given password was correct and the app was indeed blocked, false
     * otherwise
     */
    public static boolean unlockAppByPassword(String password,
                                              String packageName)
    {
        checkInitializeCalled();

        if (packageName==null)
        {
            throw new NullPointerException("packageName cannot be null");
        }
        if (packageName.equals(""))
        {
            throw new TorrilixAppBlockerIllegalPackageNameException("Empty package name not allowed");
        }

        boolean success = false;
        if (appLockDatabaseClient.isAppBlocked(packageName) &&
                TorrilixAppBlockerPassword.isPasswordCorrect(password, staticContext))
        {
            if(BLOCK_APPS_IF_SCREEN_IS_OFF.get(staticContext))
                appLockDatabaseClient.unlockAppTillDeviceIsNotSleep(packageName);
            else
                UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.set(staticContext, packageName);

            success = true;
        }

        return success;
    }

    static void setAppsIntoLockStatus()
    {
        appLockDatabaseClient.setAppsIntoLockStatus();
    }

    /**
     * Starts blocking blocked apps when they are launched.
     * Note that you must have called initialize before calling this method.
     */
    public static void start()
    {
        checkInitializeCalled();
        TorrilixAppLaunchDetector.registerListener(LISTENER);
    }

    /**
     * Stops blocking blocked apps when they are launched.
     * Note that you must have called initialize before calling this method.
     */
    public static void stop()
    {
        checkInitializeCalled();
        TorrilixAppLaunchDetector.unregisterListener(LISTENER);
    }

    /**
     * @return all apps currently registered in the internal database
     */
    public static List<BlockedApp> getAllApps()
    {
        checkInitializeCalled();
        return appLockDatabaseClient.getAllApps();
    }

    /**
     * @return all system apps currently registered in the internal database
     */
    public static List<BlockedApp> getSystemApps()
    {
        checkInitializeCalled();
        return appLockDatabaseClient.getAllSystemApps();
    }

    /**
     * @return all non-system apps currently registered in the internal database
     */
    public static List<BlockedApp> getNonSystemApps()
    {
        checkInitializeCalled();
        return appLockDatabaseClient.getAllNonSystemApps();
    }

    /**
     * @return The key needed for retrieving the package name of the app blocked by this library
     * from an Intent, within the launched block activity.
     */
    public static String getBlockScreenActivityIntentExtraKey()
    {
        checkInitializeCalled();
        return INTENT_EXTRA_KEY_PACKAGE_NAME;
    }

    /**
     * Set whether blocked apps should re-block as soon as the device screen turns off and on again
     */
    public static void blockAppsAfterScreenIsOff(boolean blockAppsAfterScreenTurnsOff)
    {
        checkInitializeCalled();
        BLOCK_APPS_IF_SCREEN_IS_OFF.set(staticContext,blockAppsAfterScreenTurnsOff);
    }

    /**
     * @return whether blocked apps should re-block as soon as the device screen turns off and on again
     */
    public static boolean isAppBlockedAfterScreenTurnsOff()
    {
        return BLOCK_APPS_IF_SCREEN_IS_OFF.get(staticContext);
    }

    static AppLockDatabaseClient getAppLockDatabaseClient()
    {
        return appLockDatabaseClient;
    }

}
