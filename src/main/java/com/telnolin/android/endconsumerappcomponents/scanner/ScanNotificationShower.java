/*
 * Mirrors malware-scan events as Android notifications through one shared instance that the scan
 * listener adapter calls back. init stores the context, clears any leftover state and starts the
 * adapter. onScanStarted posts an ongoing notification with open and cancel actions.
 * onScanProgress redraws its progress bar in up to 50 steps and adds an infections button once any
 * infection is known. onScanCompleted removes the notification and, for on-demand scans that end
 * uncancelled with no unignored infection, posts a separate completion notice. The builder,
 * throttle time, last step and button flag are shared state that cancel resets, and every path
 * reads the static context, so init must run before any event.
 */
package com.telnolin.android.endconsumerappcomponents.scanner;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionListNonXlarge;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;

import java.util.Calendar;

public final class ScanNotificationShower implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener {

	/**
	 * Declared before SCAN_LISTENER_ADAPTER so that static initialisation hands the adapter an
	 * instance that is already built rather than null.
	 */
	private static final ScanNotificationShower INSTANCE = new ScanNotificationShower();
	private static final ScanListenerDelayBatchAdapter SCAN_LISTENER_ADAPTER = new ScanListenerDelayBatchAdapter(INSTANCE);

	/**
	 * Extra key and value that set the cancel action's intent apart from the plain open-app
	 * intent.
	 */
	private static final String ACTION = "action";
	private static final String STOP_APP_SCAN = "stop_app_scan";

	/**
	 * Must be set by init before any event arrives, since every notification call reads it.
	 */
	private static Context staticContext;

	/**
	 * Number of steps a scan's progress is split into; the notification is rebuilt only when the
	 * step changes.
	 */
	private static final int MAX_NUM_STEPS = 50;

	private NotificationCompat.Builder notificationBuilder = null;
	private long lastShownTime = 0;
	/**
	 * Step last drawn, from 0 to MAX_NUM_STEPS while the scanned count stays within the maximum;
	 * show() resets it to 0 for each new builder.
	 */
	private int oldFloorValue = 0;
	private static final long MAX_REPEAT_INTERVAL_MILLISECONDS = 10 * 1000;

	/**
	 * Static and reset only by cancel, so the infections action is added at most once between two
	 * cancels.
	 */
	private static boolean infectionButtonIsAdded = false;

	private ScanNotificationShower() {
		//Singleton
	}
	private static NotificationManager getNotificationManager() {
		return (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 * Builds and posts the ongoing scan notification. Within 10 seconds of the previous call, unless
	 * cancel() ran since, it returns and keeps the existing builder. Because lastShownTime starts at 0, the first call
	 * always passes.
	 */
	private void show() {
		final long currentTime = Calendar.getInstance().getTimeInMillis();
		if(currentTime - lastShownTime < MAX_REPEAT_INTERVAL_MILLISECONDS) {
			return;
		}
		lastShownTime = Calendar.getInstance().getTimeInMillis();
		// With the step back at 0, the next progress event that reaches step 1 or more redraws the
		// new builder.
		oldFloorValue = 0;
		notificationBuilder = new NotificationCompat.Builder(staticContext)
				.setSmallIcon(R.drawable.notify_scan)
				.setContentTitle(staticContext.getString(R.string.app_name))
				.setContentText(staticContext.getString(R.string.notification_scan_ticker));

		final Intent intentOpenApp = new Intent(staticContext, MainScreen.class);
		intentOpenApp.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", AntiVirusScreen.class);
		intentOpenApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Each PendingIntent gets its own request code: PendingIntent treats intents that differ
		// only in extras as the same, so with one code FLAG_UPDATE_CURRENT would let the cancel
		// action's extras overwrite the open-app intent.
		notificationBuilder.setContentIntent(PendingIntent.getActivity(staticContext, R.id.scan_notification, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

		final Intent intentStopScan = new Intent(staticContext, MainScreen.class);
		intentStopScan.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", AntiVirusScreen.class);
		intentStopScan.putExtra(ACTION, STOP_APP_SCAN);
		intentStopScan.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationBuilder.addAction(R.drawable.notification_app_scan_cancel,
				staticContext.getString(R.string.button_cancel),
				PendingIntent.getActivity(staticContext, R.id.notification_scan_cancelled, intentStopScan, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));

		// Posted under R.id.scan_notification, the id that update and cancel also use, so later
		// posts replace this one.
		getNotificationManager().notify(R.id.scan_notification, notificationBuilder.build());
	}
	/**
	 * Posts the completion notice through the shared helper, with AntiVirusScreen as the click
	 * target extra on an intent to LoadingActivity.
	 */
	private void showScanFinishedNotification() {
		final Intent intent = new Intent(staticContext, LoadingActivity.class);
		intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", AntiVirusScreen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		NotificationShower.showNotificationWithIntent(staticContext,
				R.id.notification_scan_finished,
				staticContext.getString(R.string.scan_completed),
				staticContext.getString(R.string.scan_completed_no_infection_description),
				R.drawable.icon_check,
				intent);
	}
	private void cancelScanFinishedNotification() {
		try {
			// Errors are only logged, so a failing cancel does not keep onScanStarted from posting
			// the new notification.
			getNotificationManager().cancel(R.id.notification_scan_finished);
		} catch (Exception e) {
			Log.e("Unable to cancel notification", e);
		}
	}
	private void update(final ScanProgress scanProgress) {
		final int max  = scanProgress.getMax();
		final int current = scanProgress.getScannedCount();
		// Example: with max 200 and 12 scanned, 12 * 50 / 200 = 3; at 15 scanned the result 3.75
		// truncates to 3 and nothing is redrawn; at 16 it becomes 4 and the notification updates.
		final int newFloorValue = (int) (current * (float) MAX_NUM_STEPS / max);
		if(newFloorValue == oldFloorValue) {
			return;
		}
		// The step is stored before the null check, so a step reached while no builder exists is
		// not redrawn later.
		oldFloorValue = newFloorValue;
		// Null before the first show() and after cancel; then nothing is posted.
		if (notificationBuilder == null) {
			return;
		}
		notificationBuilder.setProgress(max, current, false);
		notificationBuilder.setContentText(String.format(staticContext.getString(R.string.notification_scan_message), current, max));

		// add a button that opens the infection list
		if (TorrilixMalwareDetection.getTotalInfectionCount() > 0 && !infectionButtonIsAdded) {
			final Intent intent = new Intent(staticContext, MainScreen.class);
			intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", InfectionListNonXlarge.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			notificationBuilder.addAction(R.drawable.notification_infection_found,
					staticContext.getString(R.string.heading_infections),
					PendingIntent.getActivity(staticContext, R.id.notification_infection_found, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
			// Without this flag each redraw after the first infection would append another action
			// to the same builder.
			infectionButtonIsAdded = true;
		}
		getNotificationManager().notify(R.id.scan_notification, notificationBuilder.build());
	}
	private void cancel() {
		try {
			final NotificationManager notificationManager = getNotificationManager();
			if(notificationManager != null) {
				notificationManager.cancel(R.id.scan_notification);
			}
		} catch (Exception e) {
			Log.e("Unable to cancel notification", e);
		}
		// Clearing the builder stops late progress events from reposting the removed notification,
		// and lastShownTime = 0 lets the next show() pass the 10 second throttle at once.
		notificationBuilder = null;
		lastShownTime = 0;
		infectionButtonIsAdded = false;
	}
	public static void init(Context context) {
		staticContext = context;
		// Runs only after the context is stored, since cancel needs it to reach the notification
		// manager; it also removes any notification left from earlier.
		INSTANCE.cancel();
		SCAN_LISTENER_ADAPTER.start();
	}
	@Override
	public void onScanStarted(final ScanEvent event) {
		cancelScanFinishedNotification();
		// Rescans of earlier infections clear the completion notice but get no progress
		// notification.
		if(ScanReason.getCurrent() == ScanReason.RESCAN_PREVIOUSLY_FOUND_INFECTIONS) {
			return;
		}
		show();
	}
	@Override
	public void onScanProgress(ScanEvent event) {
		// Progress is read from the detection engine, not from the event; when it is null nothing
		// is drawn.
		final ScanProgress scanProgress = TorrilixMalwareDetection.getCurrentScanProgress();
		if(scanProgress == null) {
			return;
		}
		if(ScanReason.getCurrent() == ScanReason.RESCAN_PREVIOUSLY_FOUND_INFECTIONS) {
			return;
		}
		update(scanProgress);
	}
	@Override
	public void onScanCompleted(ScanEvent event) {
		// The progress notification is removed for every completed scan, before any filtering.
		cancel();
		if(event.getClientData() == null) {
			return;
		}
		// Only on-demand scans, app-only or full, can produce the completion notice.
		if (!event.getClientData().equals(ScanReason.ON_DEMAND_APP_ONLY) && !event.getClientData().equals(ScanReason.ON_DEMAND_FULL)) {
			return;
		}

		// Shown only when the scan ran to the end and left no unignored infection.
		if(TorrilixMalwareDetection.getUnignoredInfectionCount() == 0 && !event.scanWasCancelled()) {
			showScanFinishedNotification();
		}
	}
	@Override
	public void onInfectionFound(ScanEvent event) {
        // do nothing
	}
	@Override
	public void onInfectionRemoved(ScanEvent event) {
        // do nothing
	}
	@Override
	public void onIgnoreListModified(ScanEvent event) {
        // do nothing
	}
}
