/*
 * Posts low-importance notifications that reopen the app when tapped, and turns such taps back
 * into fragment loads. init must run first on Android 8.0 and later so that the shared channel
 * exists. showNotificationWithClickTarget puts a fragment class into an intent aimed at the
 * concrete main screen activity. Later, handleIntent reads that class back, asks the fragment
 * manager to load it, and removes the extra.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

public final class NotificationShower {
		
	/**
	 * Extra key under which the target fragment class travels in the notification intent;
	 * handleIntent looks for the same key.
	 */
	public static final  String INTENT_START_NOTIFICATION_WITH_CLICK_TARGET = "LoadingActivity.intentStartNotificationWithClickTarget";
	private static final String ACTION = "action";
	/**
	 * Set only by init; the posting methods use the context passed to them instead.
	 */
	private static Context staticContext = null;
	
	private static final String CHANNEL_ID = "other_notification"; 
	
	public static void init(Context context) {
		staticContext = context;
		// Notification channels exist only from API level 26, so older devices skip channel setup
		// entirely.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					staticContext.getString(R.string.other_notifications),
					NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(staticContext.getString(R.string.other_notifications));
			channel.setShowBadge(false);

			NotificationManager notificationManager = (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel oldChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
			// The channel is created only when none with this id exists yet, so repeated init
			// calls do not recreate it.
			if(notificationManager != null && oldChannel == null)
				notificationManager.createNotificationChannel(channel);
		}
	}
	

	/**
	 * SINGLE_TOP lets a main screen that is already on top receive the tap as a new intent instead
	 * of starting a second copy.
	 */
	public static void showNotificationWithClickTarget(Context context, int id, String title, String message, int smallIconId, final Class<? extends TorrilixFragment> fragmentClass) {
		Intent intent = new Intent(context, BasicMainScreen.getConcreteClass());
		intent.putExtra(INTENT_START_NOTIFICATION_WITH_CLICK_TARGET, fragmentClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		showNotificationWithIntent(context, id, title, message, smallIconId, intent);
	}

	public static void showNotificationWithIntent(Context context, int id, String title, String message, int smallIconId, Intent intent) {
		// The notification id doubles as the PendingIntent request code, so different ids keep
		// separate pending intents. FLAG_UPDATE_CURRENT makes a repeat with the same id replace
		// the old intent's extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setSmallIcon(smallIconId)
				.setChannelId(CHANNEL_ID)
				.setContentIntent(contentIntent).build();


		NotificationManager mNotificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}

	/**
	 * Same as the overload above, except the caller picks the channel, which on API 26 and later
	 * must already exist for the notification to appear.
	 */
	public static void showNotificationWithIntent(Context context, int id, String title, String channelId, String message, int smallIconId, Intent intent) {
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

		Notification notification = new NotificationCompat.Builder(context, channelId)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setChannelId(channelId)
				.setSmallIcon(smallIconId)
				.setContentIntent(contentIntent).build();

		NotificationManager mNotificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, notification);
	}

	
	public static void handleIntent(final TorrilixFragmentManager fragmentManager, final Intent intent) {
		Log.i("Handling notification click intent " + intent.getAction());
		final Bundle extras = intent.getExtras();
		if (extras != null && extras.containsKey(NotificationShower.INTENT_START_NOTIFICATION_WITH_CLICK_TARGET)) {
				// The class was stored as a Serializable extra, so it is read back untyped and
				// cast.
				final Class <? extends TorrilixFragment> targetFragment = (Class<? extends TorrilixFragment>) extras.get(NotificationShower.INTENT_START_NOTIFICATION_WITH_CLICK_TARGET);
				if (targetFragment != null) {
					Log.i("Click target: " + targetFragment.getName());
					String action = (String) extras.get(ACTION);
					Bundle bundle = new Bundle();
					// With an action string, the four-argument load replaces the fragment's
					// arguments with a bundle holding just that action. Without one, the fragment
					// keeps the arguments it already has.
					if (action != null) {
						bundle.putString(ACTION, action);
						fragmentManager.loadFragment(targetFragment, true, null, bundle);
					} else {
						fragmentManager.loadFragment(targetFragment, true);
					}
				}
			// Removing the extra means a second call with the same intent does nothing.
			intent.removeExtra(NotificationShower.INTENT_START_NOTIFICATION_WITH_CLICK_TARGET);
		}
	}
}
