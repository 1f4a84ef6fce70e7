/*
 * Keeps a single infection-found notification in line with the detection engine's infection list,
 * through one shared instance registered with a scan listener adapter. init stores the context,
 * creates the high-importance notification channel on Android 8 and later, and starts the adapter.
 * A found infection posts or replaces the notification with vibration. Removals and ignore-list
 * changes cancel it when no unignored infection remains, or else rebuild it without vibration from
 * the first unignored one. Posting is skipped while the SHOW_VIRUS_INFECTION setting is off.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanEvent;

import java.util.List;

public final class InfectionNotificationShower implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener {

	/**
	 * Declared first so the adapter below is built with a non-null listener.
	 */
	private static final InfectionNotificationShower INSTANCE = new InfectionNotificationShower();
	private static final ScanListenerDelayBatchAdapter SCAN_LISTENER_ADAPTER = new ScanListenerDelayBatchAdapter(INSTANCE);

	/**
	 * Must be set by init before any event; every notification call reads it.
	 */
	private static Context staticContext;

	/**
	 * Channel id used both to create the channel and to build each notification.
	 */
	private final static String CHANNEL_ID = "infection_notification";

	private InfectionNotificationShower() {
		//Singleton
	}

	private static NotificationManager getNotificationManager() {
		return (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 * Cancels one notification id; callers pass either an infection's signature id or the shared
	 * infection id.
	 */
	private static void cancelStartedNotification(final int notificationId) {
		final NotificationManager notificationManager = (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}
	public static void init(final Context context) {
        InfectionNotificationShower.staticContext = context;
		// Channels exist only from Android 8 (O); older versions post without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Infection Notification", NotificationManager.IMPORTANCE_HIGH);
			notificationChannel.setShowBadge(false);
			NotificationManager notificationManager = (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
			// The channel is created only when none with this id exists yet, so repeated init
			// calls leave an existing channel as it is.
			NotificationChannel existingNotificationChannel = notificationManager.getNotificationChannel(CHANNEL_ID);
			if (notificationManager != null && existingNotificationChannel == null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
		SCAN_LISTENER_ADAPTER.start();
	}
	private void showOrUpdateNotification(final Infection infection, final boolean vibrate) {

		// Ignored infections never post or refresh the notification.
		if(infection.isIgnored()) {
			return;
		}

		if (!isVirusNotified()) {
			return;
		}
		final String title = staticContext.getString(R.string.app_name);
		final String description;
		// Example: with one unignored infection the text names its file path; with three it shows
		// the count 3.
		if (TorrilixMalwareDetection.getUnignoredInfectionCount() == 1) {
			description = String.format(staticContext.getString(R.string.infected_file), infection.getFilePath());
		} else {
			description = String.format(staticContext.getString(R.string.infection_count), TorrilixMalwareDetection.getUnignoredInfectionCount());
		}
		// Open the infection list through the LoadingActivity
		final Intent intent = new Intent(staticContext, LoadingActivity.class);
		intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", InfectionListNonXlarge.class);
		// CLEAR_TOP closes activities above an existing LoadingActivity instead of stacking a new
		// one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Always the same notification id and request code, so each call replaces the one shown
		// notification; autoCancel removes it once tapped, and the light blinks 1000 ms on and 500
		// ms off.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(staticContext, CHANNEL_ID)
				.setSmallIcon(R.drawable.status_infected)
				.setContentTitle(title)
				.setContentText(description)
				.setAutoCancel(true)
				.setGroup("License Notification")
				.setContentIntent(PendingIntent.getActivity(staticContext, R.id.notification_infection_found, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE))
				.setLights(staticContext.getResources().getColor(R.color.ik_red),1000,500);

		// Vibration is added only for new finds and only when VIBRATE is granted; the pattern
		// waits 1000 ms, then vibrates for 1000 ms.
		if(vibrate && ContextCompat.checkSelfPermission(staticContext, android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			builder.setVibrate(new long[] { 1000, 1000 });
		}

		getNotificationManager().notify(R.id.notification_infection_found, builder.build());
	}

	@Override
	public void onScanStarted(final ScanEvent event) {
        // empty
	}

	@Override
	public void onScanProgress(final ScanEvent event) {
        // empty
	}

	@Override
	public void onScanCompleted(final ScanEvent event) {
        // empty
	}

	@Override
	public void onInfectionFound(final ScanEvent event) {
		// The event carries the found Infection as its scan data.
		final Infection infection = (Infection) event.getScanData();
		showOrUpdateNotification(infection, true);
	}

	@Override
	public void onInfectionRemoved(final ScanEvent event) {
		final Infection infection = (Infection) event.getScanData();
		// Removes any notification posted under the infection's own signature id before the shared
		// one is handled.
		cancelStartedNotification(infection.getSignatureId());
		if (TorrilixMalwareDetection.getUnignoredInfectionCount() == 0) {
			cancelStartedNotification(R.id.notification_infection_found);
		}
		else {
			// If one infection was removed and we still have infections
			// we need to update notification to show a correct number of infections
			final List<Infection> infections = TorrilixMalwareDetection.getAllInfections();
			if (!infections.isEmpty()) {
				final Infection firstInfection = getFirstUnignoredInfection(infections);
				if (null != firstInfection) {
					// Rebuilt without vibration; the count in the text comes from the engine, not
					// from this infection.
					showOrUpdateNotification(firstInfection, false);
				}
			}
		}
	}

	@Override
	public void onIgnoreListModified(final ScanEvent event) {
		final Infection infection = (Infection) event.getScanData();
		cancelStartedNotification(infection.getSignatureId());
		// When no unignored infections remain the shared notification is removed. Otherwise it is
		// rebuilt from the first unignored infection, without vibration.
		if (TorrilixMalwareDetection.getUnignoredInfectionCount() == 0) {
			cancelStartedNotification(R.id.notification_infection_found);
		}
		else{
			final Infection firstInfection = getFirstUnignoredInfection(TorrilixMalwareDetection.getAllInfections());
			if (null != firstInfection) {
				showOrUpdateNotification(firstInfection, false);
			}
		}
	}

	/**
	 * Returns the first entry that is non-null and not ignored, in list order, or null when there
	 * is none, in which case callers leave the notification as it is.
	 */
	private static Infection getFirstUnignoredInfection(final List<Infection> infections) {
		for (final Infection infection : infections) {
			if (null != infection && !infection.isIgnored()) {
				return infection;
			}
		}
		return null;
	}

	private static boolean isVirusNotified() {
		// Reads the user setting on every call, so a change takes effect with the next event.
		return EndConsumerGuiStorage.SHOW_VIRUS_INFECTION.get();
	}
}
