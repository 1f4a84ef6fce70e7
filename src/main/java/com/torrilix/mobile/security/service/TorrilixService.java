/*
 * Background service that ties together scanning, database updates, licensing and anti-theft
 * commands. onCreate registers it with VirusScanner, Updater, LicenseManager and
 * InfectionUploader, starts the three schedulers, sets a daily access-check alarm and may resume
 * an interrupted scan; onDestroy reverses the registrations and stops the schedulers.
 * onStartCommand dispatches actions in tiers: setup and forwarding actions first, then maintenance
 * actions once protection is enabled, then scan actions needing any license, then anti-theft
 * actions needing ALL_FEATURES or TRIAL. Scan and update work is bracketed by wake locks, which
 * the listener callbacks release.
 */
package com.torrilix.mobile.security.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.fragments.AntiVirusScreen;
import com.torrilix.mobile.security.lockscreen.LockScreen;
import com.torrilix.mobile.security.scanner.VirusScanner;
import com.torrilix.mobile.security.update.DatabaseMetaData;
import com.torrilix.mobile.security.update.UpdateResult;
import com.torrilix.mobile.security.update.Updater;
import com.torrilix.mobile.security.webfiltering.BrowserHistoryObserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import unnamed.AlarmController;
import unnamed.AntiTheftSettings;
import unnamed.AppSettings;
import unnamed.ActivationNotifier;
import unnamed.DeviceCommands;
import unnamed.DeviceProfile;
import unnamed.ElecomForwarder;
import unnamed.InfectionInfo;
import unnamed.InfectionListener;
import unnamed.InfectionRegistry;
import unnamed.InfectionRemover;
import unnamed.InfectionUploader;
import unnamed.InitialUpdateRequirement;
import unnamed.IntentRouter;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.LicenseRestoreThread;
import unnamed.LockScreenState;
import unnamed.Logger;
import unnamed.ProtectionController;
import unnamed.ScanProgress;
import unnamed.ScanScheduler;
import unnamed.ScanStateListener;
import unnamed.ScanType;
import unnamed.ScanNotificationManager;
import unnamed.ServiceStateListener;
import unnamed.SmsReplier;
import unnamed.TrackLocationTask;
import unnamed.UpdateScheduler;
import unnamed.UpgradeScreenRegistry;
import unnamed.WakeLockHolder;

public final class TorrilixService extends Service implements ScanStateListener, ServiceStateListener, InitialUpdateRequirement {

	/**
	 * Every action and extra name carries this prefix, e.g. removeIntent becomes
	 * "com.torrilix.mobile.security.service.TorrilixService.removeIntent".
	 */
	public static final String packagePrefix = TorrilixService.class.getName() + '.';

	public static final String scanOnDemandAppOnlyIntent = packagePrefix + "scanOnDemandAppOnlyIntent";

	public static final String scanOnDemandFullIntent = packagePrefix + "scanOnDemandFullIntent";

	/**
	 * The matching action is compared in onStartCommand as the bare literal
	 * "scanAppInstallationOrUpgradeIntent", while this extra key carries the prefix; the same
	 * holds for scanSdCardExtra and "scanSdCardModificationIntent".
	 */
	static final String scanAppInstallationExtra = packagePrefix + "scanAppInstallationOrUpgradeIntentExtra";

	public static final String scanSdCardExtra = packagePrefix + "scanSdCardModificationIntentExtra";

	public static final String updateManualIntent = packagePrefix + "updateIntentManual";

	public static final String applyUpdateScheduleIntent = packagePrefix + "applyUpdateScheduleConfigIntent";

	public static final String applyScanScheduleIntent = packagePrefix + "applyScanScheduleConfigIntent";

	public static final String applyElecomForwardScheduleIntent = packagePrefix + "applyElecomForwardScheduleIntent";
	
	public static final String applyProtectionChangedIntent = packagePrefix + "applyProtectionChangedConfigIntent";

	/**
	 * Delivered only by the repeating alarm set in onCreate.
	 */
	private static final String accessCheckAlarmIntent = packagePrefix + "accessCheckAlarmIntent";

	public static final String removeIntent = packagePrefix + "removeIntent";

	public static final String removeAllIntent = packagePrefix + "removeAllIntent";

	public static final String currentInfectionExtra = packagePrefix + "currentInfection";

	public static final String uploadEmailExtra = packagePrefix + "uploadEmailAddress";

	public static final String trackLocationIntent = packagePrefix + "trackLocationIntent";

	public static final String deviceLockIntent = packagePrefix + "deviceLock";

	public static final String deviceWipeIntent = packagePrefix + "deviceWipe";

	public static final String deviceAlarmIntent = packagePrefix + "deviceAlarm";

	public static final String deviceAlarmStopIntent = packagePrefix + "deviceAlarmStop";

	/**
	 * Phone number of the SMS sender; anti-theft commands send their replies to it through
	 * SmsReplier.
	 */
	static final String originPhoneExtra = packagePrefix + "originPhone";

	public static final String setupCompletedIntent = packagePrefix + "setupCompleted";

	public static final String uploadFileIntent = packagePrefix + "uploadFile";

	public static final String setCurrentSimCardDefaultIntent = packagePrefix + "setCurrentSimCardDefault";

	/**
	 * Acquired just before a scan is started; released in onScanCompleted, or at once if the scan
	 * fails to start.
	 */
	private final WakeLockHolder scanWakeLock = WakeLockHolder.create(packagePrefix + "wakeLockScan");

	/**
	 * Held from a manual update through any infection rescan it triggers; released in
	 * onUpdateCompleted or onInfectedRescanCompleted.
	 */
	private final WakeLockHolder updateWakeLock = WakeLockHolder.create(packagePrefix + "wakeLockUpdate");

	private final WakeLockHolder elecomForwarderWakeLock =
			WakeLockHolder.create(packagePrefix + "wakeLockElecomForwarder");

	private final InfectionListener infectionListener = new InfectionListener();

	private final ProtectionController protectionController = new ProtectionController(this);

	private final ScanScheduler scanScheduler = new ScanScheduler(this, scanWakeLock);

	private final UpdateScheduler updateScheduler = new UpdateScheduler(this, updateWakeLock, 1024);

	private final ElecomForwarder elecomForwarder = new ElecomForwarder(this, elecomForwarderWakeLock);

	@Override
	public final IBinder onBind(Intent intent) {
		// The service is only started with intents, never bound.
		return null;
	}

	/**
	 * Runs the restore at most once: the attempted flag is set right after the thread starts, not
	 * after it succeeds, so a failed restore is not retried by later calls.
	 */
	public static void restoreLicense() {
		if (AppSettings.getInstance().isLicenseMissing() && !AppSettings.getInstance().isLicenseRestoreAttempted()) {
			Logger.d("Starting new thread to attempt license restoration");
			LicenseLevel licenseLevel = LicenseManager.getInstance().getLicenseLevel();
			new LicenseRestoreThread(licenseLevel).start();
			AppSettings.getInstance().markLicenseRestoreAttempted();
		}
	}

	@Override
	public final void onCreate() {
		super.onCreate();

		Logger.d("onCreate");

		// Clears scan and update notifications still showing when the service is created anew.
		ScanNotificationManager.getInstance().cancel();

		InfectionListener.prepare();

		cancelUpdateNotification();

		VirusScanner.getInstance().addListener(this);

		Updater.getInstance().addListener(this);
		LicenseManager.getInstance().addListener(this);

		InfectionUploader.getInstance().registerListener(infectionListener);

		restoreLicense();

		// When enabled, the lock screen is shown again each time the service is created.
		if (AppSettings.getInstance().isLockScreenEnabled()) {
			LockScreen.showLockScreen(this, true);
		}

		updateScheduler.start();
		scanScheduler.start();
		elecomForwarder.start();

		// Before protection is enabled, monitoring stays off; the setupCompletedIntent branch of
		// onStartCommand turns it on later.
		if (AppSettings.getInstance().isProtectionEnabled()) {
			configureBrowserHistory();
			BrowserHistoryObserver.initialize();
			VirusScanner.getInstance().startMonitoring();
		}

		LicenseManager.getInstance().checkAccess();

		// Sets a daily alarm that sends accessCheckAlarmIntent back to onStartCommand. Request
		// code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each onCreate, so the
		// alarm is replaced, not duplicated. The first trigger is the current time, and the
		// interval of 1000*60*60*24 = 86,400,000 ms is one day. RTC does not wake a sleeping
		// device.
		Intent accessCheckAlarmIntent = new Intent(this, TorrilixService.class);
		accessCheckAlarmIntent.setAction(TorrilixService.accessCheckAlarmIntent);
		PendingIntent pendingIntent =
				PendingIntent.getService(this, 1, accessCheckAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				1000 * 60 * 60 * 24, pendingIntent);

		// A scan that was interrupted too often is not resumed again
		int scanCounter = AppSettings.getInstance().getScanCounter();
		// onScanStarted increments the counter and onScanCompleted zeroes it, so a non-zero value
		// means the process ended mid-scan. A value of 2 resumes the scan (whose onScanStarted
		// makes it 3); if that scan is interrupted too, the value 3 is reset here and nothing is
		// resumed.
		if (scanCounter >= 3) {
			AppSettings.getInstance().setScanCounter(0);
			scanCounter = 0;
		}

		if (scanCounter > 0) {
			// The resumed scan is app-only if the last app scan is more recent than the last full
			// scan; otherwise it is full.
			if (AppSettings.getInstance().getLastAppScanTime() > AppSettings.getInstance().getLastFullScanTime()) {
				startAppScan();
			} else {
				startFullScan();
			}
		}
	}

	/**
	 * The observer is enabled only with the ALL_FEATURES or TRIAL license and the user setting on;
	 * in every other case it is disabled. This runs from onCreate, at setup completion and from
	 * onAccessChanged.
	 */
	private void configureBrowserHistory() {
		ActivationNotifier.scheduleCheck(this);
		LicenseLevel licenseLevel = LicenseManager.getInstance().getLicenseLevel();
		boolean licenseAllowsIntrusionDetectionSystem =
				licenseLevel == LicenseLevel.ALL_FEATURES || licenseLevel == LicenseLevel.TRIAL;
		protectionController.applyConfig();

		if (licenseAllowsIntrusionDetectionSystem && AppSettings.getInstance().isBrowserHistoryEnabled()) {
			BrowserHistoryObserver.enable();
		} else {
			BrowserHistoryObserver.disable();
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (intent.getAction() != null) {
				boolean done = false;

				String eventStr = intent.getAction();
				Logger.d("onStartCommand " + eventStr);

				// The forwarder gets the first chance at every action and claims it when
				// handlesAction returns true.
				if (intent.getAction() != null && elecomForwarder.handlesAction(intent.getAction())) {
					done = true;
				} else if (intent.getAction().equals(applyElecomForwardScheduleIntent)) {
					elecomForwarder.applySchedule();
					done = true;
				} else if (intent.getAction().equals(setupCompletedIntent)) {
					Logger.d("Setup completed");

					// The setup flags are stored before monitoring starts; configureBrowserHistory
					// runs afterwards, since it needs the license level and protection config.
					AppSettings.getInstance().markSetupStarted();
					AppSettings.getInstance().setSetupCompleted(true);

					BrowserHistoryObserver.initialize();
					VirusScanner.getInstance().startMonitoring();

					configureBrowserHistory();

					done = true;
				}

				if (done) {
					// Already handled above
				} else if (!AppSettings.getInstance().isProtectionEnabled()) {
					Logger.e("onStartCommand " + eventStr + " called before original setup was completed");
				} else {
					// Each scheduler claims its own alarm actions.
					if (scanScheduler.handlesAction(intent.getAction()) ||
						updateScheduler.handlesAction(intent.getAction())) {
						done = true;
					} else if (ActivationNotifier.isExpiryIntent(intent)) {
						Calendar licenseExpiry = LicenseManager.getInstance().getExpiryDate();

						assert licenseExpiry != null;

						// daysBetween rounds partial days up, so an expiry 30 hours away shows 2
						// days left.
						int days = daysBetween(Calendar.getInstance(), licenseExpiry);
						IntentRouter.showNotification(
								R.id.license_expiry_notification, getString(R.string.license_expires_soon),
								String.format(getString(R.string.license_days_left), days),
								R.drawable.notify_error,
								UpgradeScreenRegistry.getUpgradeScreen(), 1);
						done = true;
					} else if (intent.getAction().equals(accessCheckAlarmIntent)) {
						done = true;

						// Starting from true means that missing database metadata also counts as
						// outdated and shows the reminder.
						boolean outdated = true;

						Updater.getInstance();
						DatabaseMetaData metaData = Updater.getDatabaseMetaData();
						if (metaData != null) {
							long databaseBuildDate = metaData.getBuildDate().getTimeInMillis();
							long databaseAge = System.currentTimeMillis() - databaseBuildDate;
							Logger.d("Database is " + (databaseAge / 1000 / 60 / 60 / 24) + " days old");
							// The limit is 7 days = 604,800,000 ms, which still fits in an int; a
							// database built 8 days ago triggers the reminder, and one built 6
							// days ago does not.
							outdated = databaseAge > 1000 * 60 * 60 * 24 * 7;
						}

						if (outdated) {
							IntentRouter.showNotification(
									R.id.update_reminder_notification,
									TorrilixApplication.getAppContext().getString(R.string.notification_update_reminder_title),
									TorrilixApplication.getAppContext().getString(R.string.notification_update_reminder_message),
									R.drawable.notify_error,
									AntiVirusScreen.class, 7);
						}
						
						// The daily alarm also reruns the license check and the activation
						// reminder.
						LicenseManager.getInstance().checkAccess();
						if (DeviceProfile.getInstance().needsActivation())
							ActivationNotifier.getInstance().notifyActivation();
					} else if (intent.getAction().equals(updateManualIntent)) {
						done = true;

						// Acquired before the update starts; onUpdateCompleted releases it, either
						// directly or after an infection rescan.
						updateWakeLock.acquire();
						Updater.getInstance().startUpdate(128);
					} else if (intent.getAction().equals(applyScanScheduleIntent)) {
						done = true;
						scanScheduler.applySchedule();
					} else if (intent.getAction().equals(applyUpdateScheduleIntent)) {
						done = true;
						updateScheduler.applySchedule();
					} else if (intent.getAction().equals(applyProtectionChangedIntent)) {
						done = true;
						protectionController.applyConfig();
					} else if (intent.getAction().equals(uploadFileIntent)) {
						done = true;

						InfectionInfo infectionInfo = intent.getParcelableExtra(currentInfectionExtra);
						String emailAddress = intent.getStringExtra(uploadEmailExtra);
						InfectionUploader.getInstance().uploadInfection(infectionInfo, emailAddress);
					} else if (intent.getAction().equals(setCurrentSimCardDefaultIntent)) {
						done = true;
						DeviceCommands.setCurrentSimCardDefault();
					}

					// Second tier: with the NO_ACCESS license, every remaining action is marked
					// done without being acted on, so it is not logged as unknown either.
					if (!done) {
						boolean scanningSupported = LicenseManager.getInstance().getLicenseLevel() != LicenseLevel.NO_ACCESS;

						if (!scanningSupported) {
							done = true;
						} else if (intent.getAction().equals(scanOnDemandAppOnlyIntent)) {
							done = true;
							startAppScan();
						} else if (intent.getAction().equals(scanOnDemandFullIntent)) {
							done = true;
							startFullScan();
						} else if (intent.getAction().equals("scanAppInstallationOrUpgradeIntent")) {
							done = true;

							Uri appPathUri = (Uri)intent.getExtras().getParcelable(scanAppInstallationExtra);

							// When idle, the app is scanned at once under the scan wake lock,
							// which is released if scanApp reports that it did not start. During a
							// running scan, the app is handed to VirusScanner's queue instead.
							if (!VirusScanner.getInstance().isScanning()) {
								scanWakeLock.acquire();
								if (!VirusScanner.getInstance().scanApp(appPathUri)) {
									scanWakeLock.release();
								}
							} else {
								VirusScanner.getInstance().queueApp(appPathUri);
								Logger.d("App " + appPathUri.toString() + " was installed or upgraded " +
										"during a running scan of type " + VirusScanner.getInstance().getScanType());
							}
						} else if (intent.getAction().equals("scanSdCardModificationIntent")) {
							done = true;

							String[] extraStrings = intent.getStringArrayExtra(scanSdCardExtra);
							// The array is copied into a list because scanSdCard and
							// queueSdCardPaths take a list.
							ArrayList<String> sdDirectories = new ArrayList<String>(extraStrings.length);
							Collections.addAll(sdDirectories, extraStrings);

							if (!VirusScanner.getInstance().isScanning()) {
								scanWakeLock.acquire();
								if (!VirusScanner.getInstance().scanSdCard(sdDirectories)) {
									scanWakeLock.release();
								}
							} else {
								VirusScanner.getInstance().queueSdCardPaths(sdDirectories);
								Logger.d("The SD card was modified during a running scan of type " +
										VirusScanner.getInstance().getScanType());
							}
						} else if (intent.getAction().equals(removeIntent)) {
							done = true;

							InfectionInfo infection = intent.getParcelableExtra(currentInfectionExtra);
							InfectionRemover.remove(infection);
						} else if (intent.getAction().equals(removeAllIntent)) {
							done = true;
							InfectionRemover.removeAll();
						}

						// Third tier: without the ALL_FEATURES or TRIAL license, anti-theft
						// actions are swallowed in the same silent way as in the scan tier.
						if (!done) {
							LicenseLevel licenseLevel = LicenseManager.getInstance().getLicenseLevel();

							boolean antiTheftSupported = licenseLevel == LicenseLevel.ALL_FEATURES ||
									licenseLevel == LicenseLevel.TRIAL;

							if (!antiTheftSupported) {
								done = true;
							} else if (intent.getAction().equals(DeviceCommands.lockScreenIntent)) {
								LockScreen.lockPhone(this);
								done = true;
							} else if (intent.getAction().equals(trackLocationIntent)) {
								done = true;

								String originPhone = intent.getStringExtra(TorrilixService.originPhoneExtra);
								assert originPhone != null;

								// Tracking runs only when enabled; otherwise the sender is told
								// that it is off.
								if (AppSettings.getInstance().isLocationTrackingEnabled()) {
									new TrackLocationTask(originPhone).execute();
								} else {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_track_not_activated), true);
								}
							} else if (intent.getAction().equals(deviceLockIntent)) {
								done = true;

								String originPhone = intent.getStringExtra(TorrilixService.originPhoneExtra);
								// The caller is recorded before the checks, so it is stored even
								// when the lock is refused.
								AppSettings.getInstance().setRemoteCommandCaller(originPhone);

								// Locking requires both the lock setting and TORRILIX_IS_DEFAULT
								// as the home status; on success the reply is sent before the
								// phone locks.
								if (!AppSettings.getInstance().isLockEnabled() ||
										!LockScreen.getHomeDefaultStatus().equals(LockScreenState.TORRILIX_IS_DEFAULT)) {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_lock_not_activated), true);
								} else {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_lock_is_performed), true);
									LockScreen.lockPhone(this);
								}
							} else if (intent.getAction().equals(deviceWipeIntent)) {
								done = true;

								String originPhone = intent.getStringExtra(TorrilixService.originPhoneExtra);

								// Wiping requires both AntiTheftSettings to allow it and the user
								// setting to be on.
								if (!AntiTheftSettings.getInstance().isWipeAllowed() ||
										!AppSettings.getInstance().isWipeEnabled()) {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_wipeout_not_activated), true);
								} else {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_wipeout_is_performed), true);
									Logger.wipeDevice();
								}
							} else if (intent.getAction().equals(deviceAlarmIntent)) {
								done = true;

								String originPhone = intent.getStringExtra(TorrilixService.originPhoneExtra);
								AppSettings.getInstance().setRemoteCommandCaller(originPhone);

								// An alarm already running is confirmed again without being
								// restarted. Otherwise the same prerequisites as for locking
								// apply, and on success the alarm starts, the phone locks and the
								// reply follows.
								if (AlarmController.getInstance().isAlarmActive()) {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_alarm_raised), true);
									Logger.d("Alarm is already turned on.");
								} else if (!AppSettings.getInstance().isAlarmEnabled() ||
										!LockScreen.getHomeDefaultStatus().equals(LockScreenState.TORRILIX_IS_DEFAULT)) {
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_alarm_failed), true);
								} else {
									AlarmController.getInstance().startAlarm();
									LockScreen.lockPhone(this);
									SmsReplier.sendReply(originPhone, (String) getText(R.string.prefs_radmin_alarm_raised), true);
								}
							} else if (intent.getAction().equals(deviceAlarmStopIntent)) {
								done = true;

								// Stopping the alarm has no further checks beyond the license
								// tier.
								AlarmController.getInstance().stopAlarm();
							}
						}
					}
				}

				// Reached both for unrecognized actions and for actions that arrive before
				// protection is enabled.
				if (!done) {
					Logger.e("Unknown action " + eventStr);
				}
			}
		} else {
			Logger.e("onStartCommand called with null intent");
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Steps a copy of start forward one calendar day at a time until it is no longer before end,
	 * so partial days count as whole ones. From Monday 10:00 to Wednesday 09:00: Tuesday 10:00
	 * makes 1, still before end; Wednesday 10:00 makes 2, so the result is 2. An end at or before
	 * start gives 0. The clone leaves the caller's Calendar unchanged.
	 */
	private static int daysBetween(Calendar start, Calendar end) {
		int days = 0;
		Calendar date = (Calendar)start.clone();
		while (date.before(end)) {
			date.add(Calendar.DAY_OF_MONTH, 1);
			days++;
		}
		return days;
	}

	/**
	 * The lock is taken before the start call so the device stays awake from the start. If
	 * startAppOnlyScan returns false the lock is released here; otherwise onScanCompleted releases
	 * it.
	 */
	private void startAppScan() {
		scanWakeLock.acquire();
		if (!VirusScanner.getInstance().startAppOnlyScan()) {
			scanWakeLock.release();
		}
	}

	private void startFullScan() {
		scanWakeLock.acquire();
		if (!VirusScanner.getInstance().startFullScan()) {
			scanWakeLock.release();
		}
	}

	@Override
	public final void onScanStarted() {
		// Rescans of earlier infections show no start notification and do not raise the
		// interruption counter; only the four regular scan types count toward the resume logic in
		// onCreate.
		if (VirusScanner.getInstance().getScanType() != ScanType.RESCAN_PREVIOUSLY_FOUND_INFECTIONS)
			ScanNotificationManager.getInstance().showScanStarted();

		if (VirusScanner.getInstance().getScanType() == ScanType.ON_DEMAND_APP_ONLY ||
			VirusScanner.getInstance().getScanType() == ScanType.ON_DEMAND_FULL ||
				VirusScanner.getInstance().getScanType() == ScanType.AUTOMATIC_APP_ONLY ||
				VirusScanner.getInstance().getScanType() == ScanType.AUTOMATIC_FULL)
		{
			final AppSettings settings = AppSettings.getInstance();
			settings.setScanCounter(settings.getScanCounter() + 1);
		}
	}

	@Override
	public final void onScanProgress() {
		ScanProgress scanProgress = VirusScanner.getInstance().getProgress();
		// Progress is shown only when the scanner reports some, and never for infection rescans.
		if (scanProgress != null && VirusScanner.getInstance().getScanType() != ScanType.RESCAN_PREVIOUSLY_FOUND_INFECTIONS) {
			ScanNotificationManager.getInstance().showProgress(scanProgress);
		}
	}

	@Override
	public final void onScanCompleted() {
		// Zeroing the counter tells the next onCreate that no scan needs resuming.
		scanScheduler.reschedule();
		ScanNotificationManager.getInstance().cancel();
		scanWakeLock.release();

		AppSettings.getInstance().setScanCounter(0);
	}

	@Override
	public final void onInfectedRescanCompleted() {
		Logger.d("onInfectedRescanCompleted");

		// Rescans are started from onUpdateCompleted while the update wake lock is held, so that
		// lock is released here, not the scan lock.
		updateWakeLock.release();
		ScanNotificationManager.getInstance().cancel();
	}

	@Override
	public final void onVirusFound() {
		// InfectionFoundScreen.start skips the launch when the screen is already on top.
		InfectionFoundScreen.start(this);
	}

	@Override
	public final void onVirusRemoved() {
	}

	@Override
	public final void onIgnoreListModified() {
	}

	@Override
	public final void onUpdateProgress() {
	}

	@Override
	public final void onUpdateStarted() {
		// This notification is removed by cancelUpdateNotification when the update completes.
		IntentRouter.showNotification(
				R.id.update_notification,
				TorrilixApplication.getAppContext().getString(R.string.notification_update_ticker),
				TorrilixApplication.getAppContext().getString(R.string.notification_update_message),
				R.drawable.notify_update, AntiVirusScreen.class, 4);
	}

	private static void cancelUpdateNotification() {
		NotificationManager notificationManager =
				(NotificationManager)TorrilixApplication.getAppContext().
						getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.id.update_notification);
	}

	@Override
	public final void onUpdateCompleted(UpdateResult updateResult) {
		// When protection is enabled and either engine changed, the process ends with
		// System.exit(0), after marking a restart pending if an activity is showing. Everything
		// below is then skipped, including the release of the update wake lock.
		boolean restartNeeded = updateResult.wasAntispamEngineUpdated() || updateResult.wasScanEngineUpdated();

		if (AppSettings.getInstance().isProtectionEnabled() && restartNeeded) {
			if (TorrilixActivity.isAnyShown()) {
				AppSettings.getInstance().setRestartPending(true);
			}

			Logger.d("Restarting process");
			System.exit(0);
		}

		updateScheduler.onUpdateResult(updateResult);
		cancelUpdateNotification();

		// A failed or cancelled update releases the lock at once. Any other result clears the
		// outdated-database reminder first.
		if (updateResult.hasFailed() || updateResult.wasCancelled()) {
			updateWakeLock.release();
		} else {
			NotificationManager notificationManager =
					(NotificationManager)TorrilixApplication.getAppContext().
							getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.id.update_reminder_notification);

			if (UpgradeScreenRegistry.supportsApkUpdates() && updateResult.hasApkUpdate()) {
				if (updateResult.getApkUpdateLink() == null) {
					Logger.warn("Apk update link is null, no parsing error!");
				} else {
					if (AppSettings.getInstance().isProtectionEnabled()) {
						Logger.d("apk update found, link: " + updateResult.getApkUpdateLink());
						// The notification opens the update link in a browser.
						Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW);
						launchBrowserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						launchBrowserIntent.setData(Uri.parse(updateResult.getApkUpdateLink()));

						IntentRouter.showIntentNotification(
								R.id.apk_update_available_notification,
								getString(R.string.notification_apk_update_available_header),
								getString(R.string.notification_apk_update_available_body),
								R.drawable.notify_update, launchBrowserIntent, 5);
					} else {
						Logger.d("apk update found, but setup not completed yet.");
					}
				}
			}

			// After a database update with known infections, those infections are rescanned while
			// the update lock is still held; the return skips the release below.
			if (updateResult.wasDatabaseUpdated() &&
				 InfectionRegistry.getInstance().getInfectionCount() > 0) {
				if (!VirusScanner.getInstance().rescanInfections()) {
					Logger.warn("Could not rescan infections");
					updateWakeLock.release();
				}
				// Otherwise the wake lock is released when the rescan has completed
				return;
			}

			updateWakeLock.release();
		}
	}

	@Override
	public final void onDestroy() {
		Logger.d("onDestroy");

		// Mirrors onCreate: config shutdown, scheduler stops and listener removals.
		protectionController.shutdown();

		scanScheduler.stop();
		updateScheduler.stop();
		elecomForwarder.stop();

		VirusScanner.getInstance().removeListener(this);

		Updater.getInstance().removeListener(this);
		LicenseManager.getInstance().removeListener(this);

		InfectionUploader.getInstance().unregisterListener(infectionListener);

		super.onDestroy();
	}

	@Override
	public final void onAccessChanged() {
		// A license change reruns the browser-history decision, but only once protection is
		// enabled.
		if (AppSettings.getInstance().isProtectionEnabled()) {
			configureBrowserHistory();
		}
	}

	@Override
	public final boolean activeOnlyAfterInitialUpdate() {
		return true;
	}
}
