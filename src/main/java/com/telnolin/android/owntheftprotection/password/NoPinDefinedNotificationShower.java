/*
 * Shows a persistent notification asking for a PIN when all three of these hold: setup is
 * finished, at least one remote command is enabled, and no remote-control password is saved. init
 * stores the Context in a static field that the other methods read, so init must run before them.
 * It first cancels any earlier notification. If the conditions hold, it creates the channel, posts
 * the notification and registers a listener. Once a password is saved, that listener removes both
 * the notification and the channel.
 */
package com.telnolin.android.owntheftprotection.password;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPasswordListener;

public final class NoPinDefinedNotificationShower
{
    private final static String CHANNEL_ID = "nopin_defined_notification";

    /**
     * Set only by init; the other methods read it, so they depend on init having run first.
     */
    private static Context staticContext;

    private static NotificationManager getNotificationManager()
    {
        return (NotificationManager) staticContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void cancelNotification()
    {
        Context context = staticContext;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id is used to post the notification and as the PendingIntent request code, so
        // this cancel removes the notification posted by showOrUpdateNotification.
        notificationManager.cancel(R.id.theft_protection_upgrade);
    }

    /**
     * True when the user wants at least one of alarm, lock, track or wipe; with none of them no
     * PIN prompt is shown.
     */
    private static boolean oneOrManyRemoteCommandsEnabled()
    {
        return TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get()
                || TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get()
                || TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get()
                || TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get();
    }

    public static void init(final Context context)
    {
        staticContext = context;

        // Cancelling first makes an earlier notification disappear when the conditions below no
        // longer hold, e.g. after a PIN was saved elsewhere.
        cancelNotification();

        if (TorrilixRemoteControlPassword.isPasswordSaved(context) == false
                && EndConsumerGuiStorage.SETUP_COMPLETED.get()
                && oneOrManyRemoteCommandsEnabled())
        {
            createNotificationChannel(context);

            showOrUpdateNotification();

            TorrilixRemoteControlPassword
                    .registerListener(new TorrilixRemoteControlPasswordListener()
                    {
                        @Override
                        public void onRemoteControlPasswordSaved()
                        {
                            cancelNotification();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {
                                NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager
                                        .deleteNotificationChannel(CHANNEL_ID);
                            }

                            // Unregistering itself makes the listener act only once.
                            TorrilixRemoteControlPassword
                                    .unregisterListener(this);
                        }

                        @Override
                        public void onRemoteControlPasswordRemoved()
                        {

                        }
                    });
        }
    }

    private static void createNotificationChannel(Context context)
    {
        // Notification channels exist only from Android 8.0 (API 26); on older versions the
        // channel id given to the builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String name = context
                    .getString(R.string.no_pin_defined);
            NotificationChannel notificationChannel = new NotificationChannel(
                    CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);

            NotificationManager notificationManager = (NotificationManager) staticContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel existingNotificationChannel = notificationManager
                    .getNotificationChannel(CHANNEL_ID);
            // An existing channel is left as it is, so repeated init calls do not replace it.
            if (notificationManager != null
                    && existingNotificationChannel == null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    private static void showOrUpdateNotification()
    {
        Context context = staticContext;

        Intent intent = new Intent(context, BasicMainScreen.getConcreteClass());
        // The extra carries the TheftProtectionScreen class under a fixed key for the started
        // main-screen activity to read. FLAG_ACTIVITY_SINGLE_TOP reuses that activity when it is
        // already on top instead of stacking a new one.
        intent.putExtra(
                "LoadingActivity.intentStartNotificationWithClickTarget",
                TheftProtectionScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // setAutoCancel(false) keeps the notification after a tap, so it stays until
        // cancelNotification runs. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // PendingIntent with this request code, and FLAG_IMMUTABLE is required for PendingIntents
        // on newer Android versions. setLights blinks 1000 ms on, 500 ms off.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, CHANNEL_ID)
                .setSmallIcon(R.drawable.status_infected)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(
                        context.getString(R.string.theft_protection_upgrade_description))
                .setAutoCancel(false)
                .setContentIntent(
                        PendingIntent.getActivity(context,
                                R.id.theft_protection_upgrade, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                                        | PendingIntent.FLAG_IMMUTABLE))
                .setLights(context.getResources().getColor(R.color.ik_red),
                        1000, 500);

        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED)
        {
            // Vibration is requested only with the VIBRATE permission granted; the pattern waits
            // 1000 ms, then vibrates for 1000 ms.
            builder.setVibrate(new long[] { 1000, 1000 });
        }

        getNotificationManager().notify(
                R.id.theft_protection_upgrade, builder.build());
    }
}
