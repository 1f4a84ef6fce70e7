/*
 * Keeps one ongoing status notification for the app and rebuilds it whenever scan, update,
 * license, storage or accessibility events arrive. init stores the context, icon and screen
 * classes in static fields, posts the first notification and registers the single INSTANCE with
 * every event source. Each refresh passes through updateNotification, which picks a title, a text
 * and a click target by fixed priority order and posts a fresh builder. Scan progress and the
 * extra action buttons then modify that shared builder in place. From API 26 the notification is
 * handed to the malware detection foreground service; on older versions it goes directly to
 * NotificationManager.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.appblocking.TorrilixAppLaunchDetector;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.apkupdate.AppUpdaterStorage;
import com.telnolin.android.endconsumerappcomponents.apkupdate.CheckAppVersionTask;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingPermissions;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionListNonXlarge;
import com.telnolin.android.endconsumerappcomponents.webfiltering.WebFilterScreen;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStoreListener;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixAccessibilityServiceListener;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionNotInitializedException;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionService;
import com.telnolin.android.malwaredetection.TorrilixScanListener;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Acts as one listener for many event sources, so every callback can call the static refresh code
 * without holding its own state. The only per-instance state is the scan progress step.
 */
public class TorrilixPermanentNotification implements TorrilixScanListener, CommonAppUpdaterListener, TorrilixAccessibilityServiceListener, CheckAppVersionTask.Listener, EndConsumerGuiStorage.Listener, MalwareDetectionStorage.Listener, UpdatesStorage.Listener, TorrilixLicenseStoreListener, TorrilixAppLaunchDetector.Listener{

    /**
     * The single listener object that is registered and unregistered everywhere; the private
     * constructor keeps it the only instance.
     */
    private static final TorrilixPermanentNotification INSTANCE = new TorrilixPermanentNotification();
    /**
     * Id used with NotificationManager.notify and cancel below API 26, and as the request code of
     * the progress click intent.
     */
    private static final int notificationID = 1234534;
    private static int staticNotificationIcon;
    private static Context staticContext;
    private static Class<? extends TorrilixFragment> staticObservationScreenClass;
    private static Class<? extends TorrilixFragment> staticUpdateScreenClass;
    public static final String CHANNEL_ID = "permanent_notification";
    /**
     * Shared by all refresh paths: showPermanentNotificationWithIntent replaces it, while scan
     * progress and the button helpers add to the current one. Any action added is therefore lost
     * at the next full refresh.
     */
    private static NotificationCompat.Builder notificationBuilder = null;
    /**
     * Last progress step drawn, in the range 0 to max/2; reset at scan start so the first step of
     * a new scan is drawn again.
     */
    private int oldFloorValue = 0;
    private static final String ACTION = "action";
    private static final String STOP_APP_SCAN = "stop_app_scan";
    /**
     * Extra key under which the Class of the screen to open is placed on the LoadingActivity
     * intent.
     */
    private static final String CLICK_TARGET_EXTRA = "LoadingActivity.intentStartNotificationWithClickTarget";
    private static boolean initCalled = false;
    /**
     * Lets onEndConsumerAppStorageChanged register again after the notification was switched off,
     * without registering twice.
     */
    private static boolean listenersRegistered = false;
    /**
     * Id passed to the foreground service from API 26; it is separate from notificationID, which
     * is used only below API 26.
     */
    private static int FOREGROUND_SERVICE_ID = 5905;

    private TorrilixPermanentNotification() {
    }

    public static boolean isInitCalled() {
        return initCalled;
    }

    /**
     * Runs only once; later calls are ignored even with different arguments. The notification is
     * posted before the listeners are added, so it shows the current state at once. The
     * EndConsumerGuiStorage listener is registered here and not in registerListeners, so
     * unregisterListeners leaves it in place and the on/off toggle can still be seen after a
     * switch-off.
     */
    public static void init(Context context, Class<? extends TorrilixFragment> observationScreenClass, Class<? extends TorrilixFragment> updateScreenClass, int notificationIcon) throws TorrilixMalwareDetectionNotInitializedException {
        if (!initCalled) {
            initCalled = true;
            staticContext = context;
            staticNotificationIcon = notificationIcon;
            staticObservationScreenClass = observationScreenClass;
            staticUpdateScreenClass = updateScreenClass;
            updateNotification();
            EndConsumerGuiStorage.registerListener(INSTANCE, getEndConsumerGuiStorageKeys());
            registerListeners();
        }
    }

    /**
     * Creates a low-importance channel without a badge, only when no channel with CHANNEL_ID
     * exists yet, so user changes to an existing channel are kept.
     */
    private static void createNotificaitonChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                staticContext.getString(R.string.permanent_notification), NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(staticContext.getString(R.string.permanent_notification_description));
        channel.setShowBadge(false);
        NotificationManager manager = (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel check = manager.getNotificationChannel(CHANNEL_ID);
        if (manager != null && check == null) {
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Mirrors registerListeners but leaves the EndConsumerGuiStorage listener in place. The
     * app-launch listener is removed only if app blocking exists and a password is set at the time
     * of this call.
     */
    private static void unregisterListeners() {
        TorrilixMalwareDetection.unregisterScanListener(INSTANCE);
        CommonAppUpdater.unregisterListener(INSTANCE);
        MalwareDetectionStorage.unregisterListener(INSTANCE);
        UpdatesStorage.unregisterListener(INSTANCE);
        TorrilixMalwareDetection.unregisterAccessibilityServiceListener(INSTANCE);
        if (TorrilixApplication.hasAppBlocking()) {
            if (TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext())) {
                TorrilixAppLaunchDetector.unregisterListener(INSTANCE);
            }
        }
        listenersRegistered = false;
    }

    /**
     * The accessibility listener is added in two cases: a web filter without the Android 6 URL
     * filter on SDK below 23, or the Android 6 URL filter together with full-version
     * notifications. getMalwareDetectionKeys applies the same test. The app-launch listener also
     * requires a set app-blocker password.
     */
    private static void registerListeners() {
        TorrilixMalwareDetection.registerScanListener(INSTANCE);
        CommonAppUpdater.registerListener(INSTANCE);
        MalwareDetectionStorage.registerListener(INSTANCE, getMalwareDetectionKeys());
        UpdatesStorage.registerListener(INSTANCE, getUpdateListenerKeys());
        if ((TorrilixEndConsumerApplication.hasWebFilter() && !TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && Build.VERSION.SDK_INT < 23)
                || (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled())) {
            TorrilixMalwareDetection.registerAccessibilityServiceListener(INSTANCE);
        }
        if (TorrilixApplication.hasAppBlocking()) {
            if (TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext())) {
                TorrilixAppLaunchDetector.registerListener(INSTANCE);
            }
        }
        listenersRegistered = true;
    }

    /**
     * Single entry point for a full refresh. It relies on init having stored the context, and it
     * builds the title and text before the enabled flag is checked in
     * updatePermanentNotificationWithClickTarget.
     */
    public static void updateNotification() {
        updatePermanentNotificationWithClickTarget(staticContext, notificationID,
                getTitleText(), getContentText());
    }

    /**
     * Both monitoring keys are always observed; the web filtering keys are added only under the
     * same condition that registers the accessibility listener, so changes to them trigger a
     * refresh only when the URL filter affects the notification.
     */
    private static Collection<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionKeys() {
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> keys = new ArrayList<>();
        keys.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        keys.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        if ((TorrilixEndConsumerApplication.hasWebFilter() && !TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && Build.VERSION.SDK_INT < 23)
                || (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled())) {
            keys.add(MalwareDetectionStorage.USER_WANTS_WEB_FILTERING);
            keys.add(MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER);
        }
        return keys;
    }

    private static List<ObservableKey<?, UpdatesStorage.Listener>> getUpdateListenerKeys() {
        List<ObservableKey<?, UpdatesStorage.Listener>> keys = new ArrayList<>();
        keys.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
        return keys;
    }

    /**
     * Builds the key list for AppUpdaterStorage with only the ignored-newest-version flag.
     */
    private static List<ObservableKey<?, AppUpdaterStorage.Listener>> getAppUpdateStorageKeys() {
        List<ObservableKey<?, AppUpdaterStorage.Listener>> keys = new ArrayList<>();
        keys.add(AppUpdaterStorage.NEWEST_AVAILABLE_APP_IGNORED);
        return keys;
    }

    private static List<ObservableKey<?, EndConsumerGuiStorage.Listener>> getEndConsumerGuiStorageKeys() {
        List<ObservableKey<?, EndConsumerGuiStorage.Listener>> keys = new ArrayList<>();
        keys.add(EndConsumerGuiStorage.PERMANENT_NOTIFICATION_ENABLED);
        return keys;
    }

    /**
     * The warning title, with the app name formatted in, is used when the antivirus is not safe
     * and virus notices are on, when monitoring is off, or when the database is outdated.
     * Otherwise the upgrade title is used when a newer, non-ignored version exists and an update
     * screen is set. Otherwise the plain app name is used.
     */
    private static String getTitleText() {
        if (staticContext != null && (isAntiVirusStatusIsNotSafe() && isVirusNotified())|| !isMonitoringEnabled() || isDatabaseOutdated()) {
            return String.format(staticContext.getString(R.string.app_status_warning_title), TorrilixApplication.getAppName());
        } else if (staticContext != null && isNewVersionAvailable() && staticUpdateScreenClass != null && !AppUpdaterStorage.NEWEST_AVAILABLE_APP_IGNORED.get()) {
            return staticContext.getString(R.string.main_menu_upgrade);
        }
        return TorrilixApplication.getAppName();
    }

    /**
     * First match wins: missing permissions, invalid license, running scan, outdated database,
     * infections, antivirus status, URL filter status, new version, monitoring off, then safe. The
     * infection branch tests the unignored count but shows the total count. For example, 1
     * unignored and 2 ignored infections give a total of 3 and the plural format with 3; a total
     * of 1 gives the singular string. Status branches show the first description line of the
     * freshly computed status.
     */
    private static String getContentText() {
        if (!isTheftProtectionPermissionsGranted() || !PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(staticContext)) {
            return staticContext.getString(R.string.warning_permissions_not_granted);
        } else if (isInvalidLicense()) {
            return staticContext.getString(R.string.licensing_error_license_expired);
        } else if (TorrilixMalwareDetection.getCurrentScanProgress() != null) {
            return staticContext.getString(R.string.notification_scan_ticker);
        } else if (isDatabaseOutdated()) {
            return staticContext.getString(R.string.notification_update_reminder_title);
        } else if (TorrilixMalwareDetection.getUnignoredInfectionCount() > 0 && isVirusNotified()) {
            if (TorrilixMalwareDetection.getTotalInfectionCount() > 1) {
                return String.format(staticContext.getString(R.string.infection_count), TorrilixMalwareDetection.getTotalInfectionCount());
            } else {
                return staticContext.getString(R.string.infection_count_1);
            }
        } else if (isAntiVirusStatusIsNotSafe() && isVirusNotified()) {
            return FeatureStatusStorage.updateAntiVirusStatus(staticContext).getDescription().get(0);
        } else if ((TorrilixEndConsumerApplication.hasWebFilter() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled()) && isUrlFilterStatusIsNotSafe()) {
            return FeatureStatusStorage.updateUrlFilterStatus(staticContext).getDescription().get(0);
        } else if (isNewVersionAvailable() && staticUpdateScreenClass != null && !AppUpdaterStorage.NEWEST_AVAILABLE_APP_IGNORED.get()) {
            return staticContext.getString(R.string.new_app_version_available);
        } else if (!isMonitoringEnabled() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled()) {
            return FeatureStatusStorage.updateMonitoringStatus(staticContext).getDescription().get(0);
        } else {
            return staticContext.getString(R.string.status_safe);
        }
    }

    /**
     * When the notification is disabled it is removed and nothing is posted. Otherwise a target
     * screen is chosen only if permissions are granted and the license is valid, in an order close
     * to getContentText. An intent that names a target uses CLEAR_TOP only. An intent without one
     * also clears the task and starts a new one, so the app opens fresh at LoadingActivity.
     */
    private static void updatePermanentNotificationWithClickTarget(Context context, int notificationID,
               String title, String text) {
        if (!EndConsumerGuiStorage.PERMANENT_NOTIFICATION_ENABLED.get()) {
            cancelNotification();
        } else {
            Class<?> clickTarget = null;
            if (isTheftProtectionPermissionsGranted() && PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(context) && !isInvalidLicense()) {
                if (TorrilixMalwareDetection.getCurrentScanProgress() != null) {
                    clickTarget = AntiVirusScreen.class;
                } else if (isDatabaseOutdated()) {
                    clickTarget = AntiVirusScreen.class;
                } else if (TorrilixMalwareDetection.getUnignoredInfectionCount() > 0) {
                    clickTarget = InfectionListNonXlarge.class;
                } else if (isAntiVirusStatusIsNotSafe()) {
                    clickTarget = AntiVirusScreen.class;
                } else if ((TorrilixEndConsumerApplication.hasWebFilter() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled()) &&
                        ((TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() || Build.VERSION.SDK_INT < 23) && isUrlFilterStatusIsNotSafe())) {
                    clickTarget = WebFilterScreen.class;
                } else if (TorrilixApplication.hasAppBlocking() && TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext()) && (!AppBlockingPermissions.canDisplayOverOtherApps(staticContext) || !AppBlockingPermissions.isUsageStatePermissionGranted(staticContext))) {
                    // app blocking permissions missing: no click target
                } else if (isNewVersionAvailable() && staticUpdateScreenClass != null && !AppUpdaterStorage.NEWEST_AVAILABLE_APP_IGNORED.get()) {
                    clickTarget = staticUpdateScreenClass;
                } else if (!isMonitoringEnabled() && TorrilixEndConsumerApplication.isNotificationsForFullVersionEnabled()) {
                    clickTarget = staticObservationScreenClass;
                }
            }

            Intent clickIntent = new Intent(context, LoadingActivity.class);

            if (clickTarget != null) {
                clickIntent.putExtra(CLICK_TARGET_EXTRA, clickTarget);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // Both paths open LoadingActivity; the chosen screen only travels as an extra.
            showPermanentNotificationWithIntent(title, text, clickIntent);
        }
    }

    /**
     * A new builder is made each time, which drops any progress bar or action buttons from the
     * previous one. FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with the same request
     * code, so the newest click target applies. The icon id is used as that request code.
     */
    private static void showPermanentNotificationWithIntent(String title, String text, Intent clickIntent) {
        PendingIntent contentIntent = PendingIntent.getActivity(staticContext, staticNotificationIcon, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        notificationBuilder = new NotificationCompat.Builder(TorrilixApplication.getContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(staticNotificationIcon)
                .setContentIntent(contentIntent);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            TorrilixMalwareDetectionService.updateNotification(TorrilixApplication.getContext(), notificationBuilder.build(), FOREGROUND_SERVICE_ID);
        } else {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
            getNotificationManager().notify(notificationID, notificationBuilder.build());
        }
    }

    /**
     * Redraws only when the step changes, which limits notification updates to about max/2 per
     * scan. Example: with max 100 and 30 scanned, the step is 50*30/100 = 15.
     */
    private void scanProgressUpdate(ScanProgress scanProgress) {
        int max = scanProgress.getMax();
        int current = scanProgress.getScannedCount();
        // max/2 is integer division done before the float math. With max 1 the step is always 0,
        // so nothing is redrawn. With max 0 the float division gives NaN, which casts to 0, so no
        // exception is thrown and nothing is drawn.
        int floorValue = (int) (((float) (max / 2)) * ((float) current) / ((float) max));
        if (floorValue != oldFloorValue) {
            oldFloorValue = floorValue;
            // Progress is drawn only on a builder already made by a full refresh; onScanStarted
            // makes sure one exists.
            if (notificationBuilder != null) {
                Intent clickIntent = new Intent(staticContext, LoadingActivity.class);
                clickIntent.putExtra(CLICK_TARGET_EXTRA, AntiVirusScreen.class);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Always targets the antivirus screen while scanning, whatever target the last
                // full refresh chose.
                PendingIntent contentIntent = PendingIntent.getActivity(staticContext, notificationID, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setProgress(max, current, false);
                notificationBuilder.setContentTitle(staticContext.getString(R.string.heading_scan));
                notificationBuilder.setContentText(String.format(staticContext.getString(R.string.notification_scan_message), current, max));
                notificationBuilder.setChannelId(CHANNEL_ID);
                if (Build.VERSION.SDK_INT >= 26) {
                    TorrilixMalwareDetectionService.updateNotification(TorrilixApplication.getContext(), notificationBuilder.build(), FOREGROUND_SERVICE_ID);
                } else {
                    getNotificationManager().notify(notificationID, notificationBuilder.build());
                }
            }
        }
    }

    private static void cancelNotification() {
        // From API 26 the notification belongs to the foreground service, so only stopping the
        // service removes it. The next updateNotification starts the service again.
        if (Build.VERSION.SDK_INT >= 26) {
            staticContext.stopService(new Intent(staticContext, TorrilixMalwareDetectionService.class));
        } else {
            getNotificationManager().cancel(notificationID);
        }
    }

    /**
     * Must follow updateNotification, because that call replaces the builder. The action carries
     * ACTION=STOP_APP_SCAN so LoadingActivity can tell it apart from a normal click. The rebuilt
     * notification is posted even when no scan is running, and any exception, including a null
     * builder, is only logged.
     */
    private static void addCancelButtonForScanNotificaiton() {
        try {
            if (TorrilixMalwareDetection.getCurrentScanProgress() != null) {
                Intent intent = new Intent(staticContext, LoadingActivity.class);
                intent.putExtra(CLICK_TARGET_EXTRA, AntiVirusScreen.class);
                intent.putExtra(ACTION, STOP_APP_SCAN);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The resource id R.id.notification_scan_cancelled serves as request code, so this
                // PendingIntent does not replace the content intent.
                notificationBuilder.addAction(R.drawable.notification_app_scan_cancel, staticContext.getString(R.string.button_cancel),
                        PendingIntent.getActivity(staticContext, R.id.notification_scan_cancelled, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE))
                        .setChannelId(CHANNEL_ID);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                TorrilixMalwareDetectionService.updateNotification(TorrilixApplication.getContext(), notificationBuilder.build(), FOREGROUND_SERVICE_ID);
            } else {
                getNotificationManager().notify(notificationID, notificationBuilder.build());
            }
        } catch (Exception e) {
            Log.e("can not add button to notification" + e);
        }
    }

    /**
     * Like the cancel button, it adds to the builder just made by updateNotification and posts it
     * again. The action appears only while the total infection count is above zero and opens the
     * infection list.
     */
    private static void updateInfectionButton() {
        try {
            if (TorrilixMalwareDetection.getTotalInfectionCount() > 0) {
                Intent intent = new Intent(staticContext, LoadingActivity.class);
                intent.putExtra(CLICK_TARGET_EXTRA, InfectionListNonXlarge.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationBuilder.addAction(R.drawable.notification_infection_found, staticContext.getString(R.string.heading_infections),
                        PendingIntent.getActivity(staticContext, R.id.notification_infection_found, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE))
                        .setChannelId(CHANNEL_ID);
            }
            if (Build.VERSION.SDK_INT >= 26) {
                TorrilixMalwareDetectionService.updateNotification(TorrilixApplication.getContext(), notificationBuilder.build(), FOREGROUND_SERVICE_ID);
            } else {
                getNotificationManager().notify(notificationID, notificationBuilder.build());
            }
        } catch (Exception e) {
            Log.e("can not add button to notification" + e);
        }
    }

    @Override
    public void onMalwareDetectionStorageChanged(ObservableKey<?, MalwareDetectionStorage.Listener> key) {
        updateNotification();
    }

    @Override
    public void onUpdatesStorageChanged(ObservableKey<?, UpdatesStorage.Listener> key) {
        updateNotification();
    }

    /**
     * Switching on refreshes and registers again only if needed. Switching off removes the
     * notification and detaches all event sources except this storage listener.
     */
    @Override
    public void onEndConsumerAppStorageChanged(ObservableKey<?, EndConsumerGuiStorage.Listener> key) {
        if (EndConsumerGuiStorage.PERMANENT_NOTIFICATION_ENABLED.get()) {
            updateNotification();
            if (!listenersRegistered) {
                registerListeners();
            }
        } else {
            cancelNotification();
            unregisterListeners();
        }
    }

    /**
     * The order matters: the reset makes the next progress step redraw, the refresh replaces the
     * builder, and only then is the cancel action added to it.
     */
    @Override
    public void onScanStarted(ScanEvent event) {
        oldFloorValue = 0;
        updateNotification();
        addCancelButtonForScanNotificaiton();
    }

    @Override
    public void onScanCompleted(ScanEvent event) {
        updateNotification();
    }

    /**
     * Reads the current progress from TorrilixMalwareDetection instead of the event; if no scan is
     * current, nothing happens.
     */
    @Override
    public void onScanProgress(ScanEvent event) {
        ScanProgress scanProgress = TorrilixMalwareDetection.getCurrentScanProgress();
        if (scanProgress != null) {
            scanProgressUpdate(scanProgress);
        }
    }

    /**
     * Each infection event rebuilds the notification and then adds the infection action again,
     * since the rebuild removes it.
     */
    @Override
    public void onInfectionFound(ScanEvent event) {
        updateNotification();
        updateInfectionButton();
    }

    @Override
    public void onInfectionRemoved(ScanEvent event) {
        updateNotification();
        updateInfectionButton();
    }

    @Override
    public void onIgnoreListModified(ScanEvent event) {
        updateNotification();
        updateInfectionButton();
    }

    @Override
    public void onUpdateStarted(CommonAppUpdater.Step firstStep) {
        updateNotification();
    }

    @Override
    public void onUpdateProgress() {
        CommonAppUpdater.getCurrentUpdateProgress();
    }

    @Override
    public void onUpdateCompleted(CommonAppUpdateResult result) {
        updateNotification();
    }

    @Override
    public void onAccessibilityServiceConnected() {
        updateNotification();
    }

    @Override
    public void onAccessibilityServiceUnbound() {
        updateNotification();
    }

    @Override
    public void onNewAppVersionAvailable() {
        updateNotification();
    }

    /**
     * Only logs; the notification stays as it is.
     */
    @Override
    public void onErrorCheckingAppVersion() {
        Log.w("Could not check for new app version. Trying again in 24 hours.");
    }

    private static NotificationManager getNotificationManager(){
        return (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Compares the stored newest version number with the installed versionCode. For example,
     * stored 120 against installed 118 gives true. If the package lookup fails, the error is
     * logged and false is returned.
     */
    private static boolean isNewVersionAvailable()
    {
        boolean isNewVersionAvailable = false;
        try {
            PackageManager packageManager = staticContext.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(staticContext.getPackageName(), 0);
            if(AppUpdaterStorage.NEWEST_AVAILABLE_APP_VERSION.get() > packageInfo.versionCode) {
                isNewVersionAvailable = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Check for new version not possible: " + e.getMessage());
        }
        return isNewVersionAvailable;
    }

    private static boolean isAntiVirusStatusIsNotSafe(){
        return FeatureStatusStorage.updateAntiVirusStatus(staticContext).getSafetyLevel() == SafetyLevel.NOT_SAFE;
    }

    /**
     * A URL filter problem counts only for trial or full licenses, so other license types never
     * show the URL filter warning or target.
     */
    private static boolean isUrlFilterStatusIsNotSafe(){
        return FeatureStatusStorage.updateUrlFilterStatus(staticContext).getSafetyLevel() == SafetyLevel.NOT_SAFE && hasFullLicense();
    }

    /**
     * Treats TRIAL as equal to the paid types.
     */
    private static boolean hasFullLicense() {
        PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
        return purchaseType == PurchaseType.TRIAL || purchaseType == PurchaseType.FULL || purchaseType == PurchaseType.FULL_ONE_YEAR;
    }

    private static boolean isInvalidLicense(){
        return EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.NOT_ALLOWED_TO_USE_APP;
    }

    /**
     * Monitoring counts as on only when both app and external storage monitoring are wanted;
     * turning off either one triggers the warning title.
     */
    private static boolean isMonitoringEnabled(){
        return MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get() && MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get();
    }

    /**
     * Compares the stored time of the last successful update, in milliseconds, with the current
     * time.
     */
    private static boolean isDatabaseOutdated(){
        // outdated after 7 days (in milliseconds)
        return UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() < new Date().getTime() - 604800000;
    }

    /**
     * Theft protection permissions are checked only when full theft protection is fully set up:
     * both passwords saved and device admin active. In every other case this returns true, so it
     * never blocks the other branches.
     */
    private static boolean isTheftProtectionPermissionsGranted(){
        if (TorrilixApplication.hasFullTheftProtection() && TorrilixDeviceLockerPassword.isPasswordSaved(staticContext) && TorrilixRemoteControlPassword.isPasswordSaved(staticContext) && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(staticContext)) {
            return PermissionsChecker.allTheftProtectionPermissionsAreEnabled(staticContext);
        } else {
            return true;
        }
    }

    private static boolean isVirusNotified(){
        return EndConsumerGuiStorage.SHOW_VIRUS_INFECTION.get();
    }

    @Override
    public void onTorrilixLicenseChanged() {
        updateNotification();
    }

    /**
     * Refreshes so that the missing app-blocking permission branch in the click target choice is
     * checked again.
     */
    @Override
    public void onUsageStatsPermissionNotGranted() {
        updateNotification();
    }

    @Override
    public void onAppLaunched(String packageName) {
    }

    /**
     * Same reason as onUsageStatsPermissionNotGranted: the overlay permission is part of the
     * app-blocking branch.
     */
    @Override
    public void onAppIsNotDisplayedOverOtherApps() {
        updateNotification();
    }
}
