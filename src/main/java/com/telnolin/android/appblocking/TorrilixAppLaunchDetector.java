package com.telnolin.android.appblocking;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * This class implements a service that continuously detects launched apps.
 */
@ClassEncryption
@StringEncryption
public final class TorrilixAppLaunchDetector extends Service
{
    public interface Listener
    {
        /**
         * Called whenever an app is launched
         * @param packageName the launched app's package name
         */
        void onAppLaunched(String packageName);


        /**
         * Called if the system detects that this app is not displayed over other apps.
         * Only called on Android APIs >= 23.
         */
        void onAppIsNotDisplayedOverOtherApps();

        /**
         * Called if this app was not given permission to read app usage statistics.
         */
        void onUsageStatsPermissionNotGranted();
    }

    private static final SafeListenerCollection<Listener> LISTENERS = SafeListenerCollection.newInstance();

    public static final String START_FOREGROUND = "com.telnolin.android.appblocking.TorrilixAppLauncherService.START_FOREGROUND";
    public static final String STOP_FOREGROUND = "com.telnolin.android.appblocking.TorrilixAppLauncherService.STOP_FOREGROUND";
    static final String NOTIFICATION = "NOTIFICATION";
    static final String FOREGROUND_SERVICE_ID = "FOREGROUND_SERVICE_ID";


    private static final int CHECK_INTERVAL_MILLISECONDS = 250;
    private static final Object LOCK = new Object();
    private static Handler staticHandler;


    private static String[] getPackageNamesOfActiveApps(Context base)
    {
        return getPackageNameOfTopActivityViaUsageStats(base);
    }

    private static String[] getPackageNameOfTopActivityViaUsageStats(final Context base)
    {
        String[] packageName;
        if (!ManifestChecker.hasPackageUsageStatsPermission(base))
        {
            LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
            {
                @Override
                protected void doRun(Listener listener)
                {
                    listener.onUsageStatsPermissionNotGranted();
                }
            });
        }
        else if (Build.VERSION.SDK_INT >= 23 && !ManifestChecker.isDisplayedOverOtherApps(base))
        {
            LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
            {
                @Override
                protected void doRun(Listener listener)
                {
                    listener.onAppIsNotDisplayedOverOtherApps();
                }
            });
        }
        else
        {
            packageName = getListOfLaunchedAppsLastFiveSeconds(base);
            if(packageName != null)
            {
                return packageName;
            }
        }

        return new String[0];
    }

    private static String[] getListOfLaunchedAppsLastFiveSeconds(Context context)
    {
        UsageStatsManager usm =
                (UsageStatsManager) context.getSystemService("usagestats");
        long time = System.currentTimeMillis();
        long timeLastTenSeconds = System.currentTimeMillis() - 1000 * 30;
        long timeCorrection = System.currentTimeMillis() + 1000 * 10;

        UsageEvents usageEvents = usm.queryEvents(timeLastTenSeconds, timeCorrection);
        // Keep only the most recent event
        UsageEvents.Event currentEvent = new UsageEvents.Event();
        while(usageEvents.hasNextEvent())
            usageEvents.getNextEvent(currentEvent);

        if (currentEvent.getPackageName() == null || currentEvent.getPackageName().isEmpty()
                || currentEvent.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND)
        {
            return null;
        }
        android.util.Log.d("T3st", "className: " + currentEvent.getClassName()
                + " packageName: " + currentEvent.getPackageName());


        return new String[] { "com.android.systemui.recents.RecentsActivity".equalsIgnoreCase(currentEvent.getClassName())
                ? currentEvent.getClassName() : currentEvent.getPackageName()};

    }

    private static void checkInitializeCalled()
    {
        synchronized(LOCK)
        {
            if (staticHandler==null)
            {
                throw new TorrilixAppLaunchDetectorNotInitializedException();
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && START_FOREGROUND.equals(intent.getAction()))
        {

            Notification notification;
            int id;

            Bundle bundle = intent.getExtras();
            notification = (Notification) bundle.get("NOTIFICATION");
            id = bundle.getInt(FOREGROUND_SERVICE_ID);

            if(Build.VERSION.SDK_INT >= 34)
                startForeground(id, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            else
                startForeground(id, notification);

            Log.i("TorrilixMalwareDetectionService started in foreground");
            return START_STICKY;
        }
        else if (intent != null && STOP_FOREGROUND.equals(intent.getAction()))
        {
            Log.i("Stopping TorrilixMalwareDetectionService in foreground");
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Register a listener for app launches.
     */
    public static void registerListener(Listener listener)
    {
        checkInitializeCalled();
        if (listener==null)
        {
            throw new NullPointerException("listener cannot be null");
        }

        LISTENERS.add(listener);
    }

    /**
     * Unregister a listener.
     */
    public static void unregisterListener(Listener listener)
    {
        checkInitializeCalled();
        if (listener==null)
        {
            throw new NullPointerException("listener cannot be null");
        }

        LISTENERS.remove(listener);
    }

    /**
     * Initializes internal state, starts polling for launched apps and starts the service.
     * Call this first, but only <b>once</b> during the lifetime of your app.<br>
     * Example: MyApp.onCreate.
     *
     * @param context app's context
     * @param handler that will be used for periodic callbacks
     *
     */
    static void initialize(final Context context,
                           final Handler handler,
                           Notification customNotification,
                           int customNotificationId,
                           String deviceSpecificCustomChannelId,
                           String deviceSpecificCustomChannelName)
    {
        if (context==null)
        {
            throw new NullPointerException("context cannot be null");
        }
        if (handler==null)
        {
            throw new NullPointerException("handler cannot be null");
        }

        synchronized (LOCK)
        {
            if (staticHandler !=null)
            {
                Log.w("Already initialized");
                return;
            }
            staticHandler = handler;
        }

        ManifestChecker.checkManifest(context);

        Log.i("Service created");

        final Handler copyOfStaticHandler;
        synchronized(LOCK)
        {
            copyOfStaticHandler = staticHandler;

            if (copyOfStaticHandler==null)
            {
                Log.e("No handler set. Did you start the service manually rather than calling initialize?");
                return;
            }
        }

        final Collection<String> prevActivePackages = new ArrayList<String>();
        copyOfStaticHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                String[] activePackages = getPackageNamesOfActiveApps(context);
                for (final String activePackage : activePackages)
                {
                    if(!prevActivePackages.contains(activePackage))
                    {
                        if (activePackage==null)
                        {
                            Log.w("App was launched but package name is null");
                            return;
                        }

                        if (activePackage.equals(""))
                        {
                            Log.w("App was launched but package name is empty");
                            return;
                        }
                        LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
                        {
                            @Override
                            protected void doRun(Listener listener)
                            {
                                listener.onAppLaunched(activePackage);
                            }
                        });
                    }
                }
                prevActivePackages.clear();
                Collections.addAll(prevActivePackages, activePackages);
                copyOfStaticHandler.postDelayed(this, CHECK_INTERVAL_MILLISECONDS);
            }
        });

        startService(context,
                deviceSpecificCustomChannelId,
                deviceSpecificCustomChannelName,
                customNotification,
                customNotificationId);
    }

    private static void startService(Context context, String channelId, String channelName,
                                     Notification customNotification, int customNotificationId)
    {
        Intent service = new Intent(context, TorrilixAppLaunchDetector.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            createNotificationChannel(context, channelId, channelName);

            service.setAction(START_FOREGROUND);

            if (customNotification != null)
            {
                service.putExtra(NOTIFICATION, customNotification);
            }
            service.putExtra(FOREGROUND_SERVICE_ID,
                    customNotificationId);

            context.startForegroundService(service);
        }
        else
        {
            ComponentName result = context.startService(
                    new Intent(context, TorrilixAppLaunchDetector.class));

            if (result == null)
            {
                Log.e("Could not start service " + TorrilixAppLaunchDetector.class.getName());
            }
        }
    }

    private static void createNotificationChannel(Context context,
                                                 String deviceSpecificCustomChannelId,
                                                 String deviceSpecificCustomChannelName)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                deviceSpecificCustomChannelId != null)
        {
            NotificationChannel notificationChannel =
                    new NotificationChannel(deviceSpecificCustomChannelId,
                    deviceSpecificCustomChannelName, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (manager.getNotificationChannel(deviceSpecificCustomChannelId) == null)
                manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
