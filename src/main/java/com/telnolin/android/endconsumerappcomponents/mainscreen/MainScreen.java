/*
 * Main screen activity that keeps one status item per protection feature in step with storage
 * settings, scan, update, license, privacy, app-blocking and Wi-Fi events. registerListeners
 * subscribes this screen to those sources, and unregisterListeners removes the same set using the
 * same feature-flag branches. Each event leads to an update method that asks FeatureStatusStorage
 * for a FeatureStatus, turns it into a SafetyLevel and extra text on a MainScreenItem, and lets a
 * disabled-warnings setting override the level. Many callbacks post that work to a Handler first.
 * A static SafetyStatusCircleController, set through initStatusController, drives the status
 * circle on single-column layouts. Options-menu items are shown or hidden from application flags
 * and the purchase type.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.appblocking.TorrilixAppLaunchDetector;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.DisplayNewsLetter;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.TorrilixPermanentNotification;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.endconsumerappcomponents.access.licensereminder.LicenseReminderEventListener;
import com.telnolin.android.endconsumerappcomponents.access.licensereminder.LicenseReminding;
import com.telnolin.android.endconsumerappcomponents.access.licensereminder.SelfActivatedLicense;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingStorage;
import com.telnolin.android.endconsumerappcomponents.common.Uninstaller;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.PrivacyControlStorage;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlListener;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.endconsumerappcomponents.safetystatus.SafetyStatusCircleController;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorStorage;
import com.telnolin.android.guicomponents.BigScreenChecker;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.MainScreenItem;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStoreListener;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.owntheftprotection.PasswordResetter;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;
import com.telnolin.android.ussd.UssdStorage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Main screen for end consumer app.
 */
public final class MainScreen extends BasicMainScreen implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener,
        CommonAppUpdaterListener, MalwareDetectionStorage.Listener, UpdatesStorage.Listener, TheftProtectionStorage.Listener,
        AppBlockingStorage.Listener, LicenseReminderEventListener, PrivacyControlListener, UssdStorage.Listener,
        PrivacyControlStorage.Listener, TorrilixAppLaunchDetector.Listener, SecurityAdvisorStorage.Listener,
        TorrilixLicenseStoreListener {

    /**
     * Wraps this screen as a DelayedBatchScanListener. It is started in registerListeners and
     * stopped first thing in unregisterListeners.
     */
    private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
    /**
     * Registered by registerListenerWiFIConnectionInfo and unregistered at the end of
     * unregisterListeners. Android throws IllegalArgumentException when a receiver that was never
     * registered is unregistered, so registerListeners must run before unregisterListeners.
     */
    private final WifiConnectionReceiver wifiConnectionReceiver = new WifiConnectionReceiver();

    /**
     * Static, so one controller is shared by every MainScreen instance in the process.
     * doCreateStatusCircle, doStartStatusCircle and doUpdateStatusCircle dereference it without a
     * null check, so initStatusController must be called before them. Only doPauseStatusCircle
     * tolerates null.
     */
    private static SafetyStatusCircleController staticSafetyStatusCircleController;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this screen.
     * Callbacks post Runnables here so their menu-item updates run on that thread, and
     * unregisterListeners drops any that are still pending.
     */
    private final Handler handler = new Handler();

    /**
     * Key list handed to SecurityAdvisorStorage.registerListener. Its single key is the warnings
     * switch that updateSecurityAdvisorMenuItem reads.
     */
    private static Collection<ObservableKey<?, SecurityAdvisorStorage.Listener>> getSecurityAdvisorListenerKeys() {
        List<ObservableKey<?, SecurityAdvisorStorage.Listener>> keys = new ArrayList<>();
        keys.add(SecurityAdvisorStorage.USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR);
        return keys;
    }

    /**
     * Nine keys. onMalwareDetectionStorageChanged sends the web-filtering and URL-filter-warning
     * keys to the URL filter item, and the app and external-storage monitoring keys to the
     * monitoring item. Every other key, such as the four last-scan times and SIGQA, refreshes the
     * antivirus item.
     */
    private static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionListenerKeys() {
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> keys = new ArrayList<>();
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_APP_ONLY);
        keys.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        keys.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_FULL);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_APP_ONLY);
        keys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_FULL);
        keys.add(MalwareDetectionStorage.USER_WANTS_SIGQA);
        keys.add(MalwareDetectionStorage.USER_WANTS_WEB_FILTERING);
        keys.add(MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER);
        return keys;
    }

    /**
     * Any change to these three update keys refreshes the antivirus item through
     * onUpdatesStorageChanged.
     */
    private static List<ObservableKey<?, UpdatesStorage.Listener>> getUpdateListenerKeys() {
        List<ObservableKey<?, UpdatesStorage.Listener>> keys = new ArrayList<>();
        keys.add(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME);
        keys.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
        keys.add(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI);
        return keys;
    }

    /**
     * Registered only when hasTheftProtection() is true. Without full theft protection, the list
     * holds just the warnings switch and SIM-change detection, so changes to the remote command
     * settings then trigger no refresh.
     */
    private static List<ObservableKey<?, TheftProtectionStorage.Listener>> getTheftProtectionListenerKeys() {
        List<ObservableKey<?, TheftProtectionStorage.Listener>> keys = new ArrayList<>();
        if (TorrilixApplication.hasFullTheftProtection()) {
            keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_ALARM);
            keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_LOCK);
            keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_TRACK);
            keys.add(TheftProtectionStorage.USER_WANTS_REMOTE_WIPE);
            keys.add(TheftProtectionStorage.USER_WANTS_RESPONSE_SMS);
        }
        keys.add(TheftProtectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION);
        keys.add(TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION);
        return keys;
    }

    private static List<ObservableKey<?, PrivacyControlStorage.Listener>> getPrivacyControlStorageKeys() {
        List<ObservableKey<?, PrivacyControlStorage.Listener>> keys = new ArrayList<>();
        keys.add(PrivacyControlStorage.USER_WANTS_PRIVACY_CONTROL_WARNINGS);
        return keys;
    }

    private static List<ObservableKey<?, AppBlockingStorage.Listener>> getAppBlockingStorageKeys() {
        List<ObservableKey<?, AppBlockingStorage.Listener>> keys = new ArrayList<>();
        keys.add(AppBlockingStorage.USER_WANTS_APP_BLOCKING_WARNINGS);
        return keys;
    }

    private static List<ObservableKey<?, UssdStorage.Listener>> getUssdListenerKeys() {
        List<ObservableKey<?, UssdStorage.Listener>> keys = new ArrayList<>();
        keys.add(UssdStorage.USER_WANTS_USSD_PROTECTION);
        return keys;
    }

    /**
     * Every conditional branch here is repeated with the same condition in unregisterListeners.
     * The feature flags therefore have to return the same values across both calls, or a listener
     * is removed from a source it was never added to and the real registration is left behind.
     */
    @Override
    protected void registerListeners() {
        TorrilixLicenseStore.registerListener(this);
        CommonAppUpdater.registerListener(this);
        scanListenerAdapter.start();
        MalwareDetectionStorage.registerListener(this, getMalwareDetectionListenerKeys());
        UpdatesStorage.registerListener(this, getUpdateListenerKeys());
        // The license-reminder source depends on the license kind. The self-activated kind also
        // gets a one-off listener that reports a restored license.
        if (!TorrilixEndConsumerApplication.hasSelfActivatedLicense()) {
            LicenseReminding.addListener(this);
        } else {
            SelfActivatedLicense.addListener(this);

            TorrilixLicenseAquirer.addListener(new TorrilixLicenseAquirer.Listener() {
                @Override
                public void onLicenseSuccessfullyImported(ActivationCode code) {
                    // Uses the application context for both the Toast and the string lookup, so
                    // the message does not depend on this screen's context.
                    Toast.makeText(TorrilixApplication.getContext(), TorrilixApplication.getContext().getString(R.string.torrilix_license_restored), Toast.LENGTH_LONG).show();
                }
            });
        }
        // Picks the USSD storage when app blocking is absent. Otherwise it picks the launch
        // detector plus the app-blocking storage, whose events all end in updateAppBlockingItem.
        if (!TorrilixEndConsumerApplication.hasAppBlocking()) {
            UssdStorage.registerListener(this, getUssdListenerKeys());
        } else {
            TorrilixAppLaunchDetector.registerListener(this);
            AppBlockingStorage.registerListener(this, getAppBlockingStorageKeys());
        }
        PrivacyControlManager.registerListener(this);
        PrivacyControlStorage.registerListener(this, getPrivacyControlStorageKeys());
        SecurityAdvisorStorage.registerListener(this, getSecurityAdvisorListenerKeys());
        if (TorrilixApplication.hasTheftProtection()) {
            TheftProtectionStorage.registerListener(this, getTheftProtectionListenerKeys());
        }
        EndConsumerAccessChecker.getInstance().addEventListener(this);
        // Registered last. unregisterListeners also removes the receiver last.
        registerListenerWiFIConnectionInfo();
    }

    /**
     * Both actions are read by WifiConnectionReceiver, which refreshes only the security advisor
     * item. The receiver is tied to the activity returned by getActivity().
     */
    private void registerListenerWiFIConnectionInfo() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(wifiConnectionReceiver, intentFilter);
    }

    /**
     * Mirrors registerListeners. Stopping the scan adapter first ends batched scan callbacks
     * before the other sources are detached.
     */
    @Override
    protected void unregisterListeners() {
        scanListenerAdapter.stop();
        TorrilixLicenseStore.unregisterListener(this);
        CommonAppUpdater.unregisterListener(this);
        MalwareDetectionStorage.unregisterListener(this);
        UpdatesStorage.unregisterListener(this);
        if (!TorrilixEndConsumerApplication.hasAppBlocking()) {
            UssdStorage.unregisterListener(this);
        } else {
            AppBlockingStorage.unregisterListener(this);
            TorrilixAppLaunchDetector.unregisterListener(this);
        }
        if (!TorrilixEndConsumerApplication.hasSelfActivatedLicense()) {
            LicenseReminding.removeListener(this);
        } else {
            SelfActivatedLicense.removeListener(this);
        }
        // Passing null removes every pending Runnable and message, so no update posted by a late
        // callback runs after the screen has stopped listening.
        handler.removeCallbacksAndMessages(null);
        PrivacyControlManager.unregisterListener(this);
        PrivacyControlStorage.unregisterListener(this);
        SecurityAdvisorStorage.unregisterListener(this);
        if (TorrilixApplication.hasTheftProtection()) {
            TheftProtectionStorage.unregisterListener(this);
        }
        EndConsumerAccessChecker.getInstance().removeEventListener(this);
        getActivity().unregisterReceiver(wifiConnectionReceiver);
    }

    /**
     * Must be called before the status circle is created or started. The value stays in the static
     * field for later instances as well.
     */
    public static void initStatusController(SafetyStatusCircleController circleController) {
        staticSafetyStatusCircleController = circleController;
    }

    @Override
    protected void doCreateStatusCircle() {
        // On a two-column layout the circle is neither initialised nor started here.
        // doPauseStatusCircle and doUpdateStatusCircle still call the controller in that case.
        if (!currentlyShowingTwoColumns()) {
            // Gets a fresh Handler bound to the calling thread's Looper, separate from the field
            // that unregisterListeners clears.
            staticSafetyStatusCircleController.init(getStatusCircle(), new Handler(), this);
        }
    }

    @Override
    protected void doStartStatusCircle() {
        if (!currentlyShowingTwoColumns()) {
            staticSafetyStatusCircleController.start();
        }
    }

    @Override
    protected void doPauseStatusCircle() {
        // The only status-circle method that checks for null, so pausing before
        // initStatusController has run is harmless.
        if (staticSafetyStatusCircleController != null) {
            staticSafetyStatusCircleController.stop();
        }
    }

    @Override
    protected void doUpdateStatusCircle() {
        // Runs regardless of the column layout, using whatever controller the static field holds.
        staticSafetyStatusCircleController.updateSystemStatus();
    }

    /**
     * The status is computed before the view lookup, so FeatureStatusStorage is updated even when
     * the button is absent from the layout. When warnings for disabled theft protection are
     * switched off, WARNINGS_DISABLED replaces the computed level. The extra text is set outside
     * the null check, unlike the URL filter, security advisor and privacy items.
     */
    private void updateAntiTheftMenuItem() {
        final FeatureStatus status = FeatureStatusStorage.updateAntiTheftStatus(this);
        final MainScreenItem antiTheftButton = (MainScreenItem) findViewById(R.id.mainMenuTheftProtection);
        if (antiTheftButton != null) {
            if (!TheftProtectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION.get()) {
                antiTheftButton.setSafetyStatus(SafetyLevel.WARNINGS_DISABLED);
            } else {
                antiTheftButton.setSafetyStatus(status.getSafetyLevel());
            }
        }
        updateButtonExtraText(R.id.mainMenuTheftProtection, TheftProtectionButtonText.get(this));
    }

    @Override
    protected void showWarning() {
        // All three conditions must hold: a saved remote-control password, device-administrator
        // status, and typeOfTheftProtection() equal to 1.
        if (TorrilixRemoteControlPassword.isPasswordSaved(TorrilixApplication.getContext()) && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(TorrilixApplication.getContext()) && TorrilixApplication.typeOfTheftProtection() == 1) {
            // The description string is formatted with the app name as its argument.
            TorrilixAlertDialog.showDialogWithPositiveButton(this, getString(R.string.google_sms_policy_title), String.format(TorrilixApplication.getContext().getString(R.string.google_sms_policy_description), TorrilixApplication.getAppName()), false, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the dialog resets the PIN and disables remote commands before it
                    // closes. Nothing else happens in this method.
                    PasswordResetter.resetPinAndDisableRemoteCommands(TorrilixApplication.getContext());
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void showNewsletter() {
        // The NEW_NEWSLETTER_EXIST flag is read but not cleared here, so each call while it stays
        // true shows the dialog and the notification again.
        if (EndConsumerAppStorage.NEW_NEWSLETTER_EXIST.get()) {
            DisplayNewsLetter.displayNewsletterDialog(getActivity());
            DisplayNewsLetter.showNewsletterNotification(TorrilixApplication.getContext());

        }
    }

    /**
     * Unlike the other items, the antivirus item has no disabled-warnings override, so it always
     * shows the computed level.
     */
    private void updateAntiVirusMenuItem() {
        final FeatureStatus status = FeatureStatusStorage.updateAntiVirusStatus(this);
        final MainScreenItem antiVirusButton = (MainScreenItem) findViewById(R.id.mainMenuAntiVirus);
        if (antiVirusButton != null) {
            antiVirusButton.setSafetyStatus(status.getSafetyLevel());
        }
        updateButtonExtraText(R.id.mainMenuAntiVirus, AntiVirusButtonText.get(this));
    }

    /**
     * The extra text is updated only when the item view exists.
     */
    private void updateUrlFilterMenuItem() {
        final FeatureStatus status = FeatureStatusStorage.updateUrlFilterStatus(this);
        final MainScreenItem menuItem = (MainScreenItem) findViewById(R.id.mainMenuWebFilter);
        if (menuItem != null) {
            if (!MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER.get()) {
                menuItem.setSafetyStatus(SafetyLevel.WARNINGS_DISABLED);
            } else {
                menuItem.setSafetyStatus(status.getSafetyLevel());
            }
            updateButtonExtraText(R.id.mainMenuWebFilter, WebFilterButtonText.get(this));
        }
    }

    /**
     * Does nothing when app blocking is present, because updateAppBlockingItem then takes over the
     * same mainMenuMonitoring view. Without this guard the two methods would overwrite each
     * other's status. The status is computed only when the update goes ahead.
     */
    private void updateMonitoringMenuItem() {
        final MainScreenItem mainScreenItem = (MainScreenItem) findViewById(R.id.mainMenuMonitoring);
        if (mainScreenItem != null && !TorrilixEndConsumerApplication.hasAppBlocking()) {
            final FeatureStatus status = FeatureStatusStorage.updateMonitoringStatus(this);
            mainScreenItem.setSafetyStatus(status.getSafetyLevel());
            updateButtonExtraText(R.id.mainMenuMonitoring, ObservationButtonText.get(this));
        }
    }

    /**
     * Reuses the mainMenuMonitoring view and relabels it with the app-block title on each call. No
     * extra text is set for this item.
     */
    private void updateAppBlockingItem() {
        final FeatureStatus status = FeatureStatusStorage.updateAppBlockingStatus(this);
        final MainScreenItem mainScreenItem = (MainScreenItem) findViewById(R.id.mainMenuMonitoring);
        if (mainScreenItem != null) {
            mainScreenItem.setLabel(getString(R.string.main_menu_app_block_title));

            if (!AppBlockingStorage.USER_WANTS_APP_BLOCKING_WARNINGS.get()) {
                mainScreenItem.setSafetyStatus(SafetyLevel.WARNINGS_DISABLED);
            } else {
                mainScreenItem.setSafetyStatus(status.getSafetyLevel());
            }
        }
    }

    /**
     * Called from Wi-Fi broadcasts as well as the advisor storage, so the status is recomputed
     * whenever the network state changes.
     */
    private void updateSecurityAdvisorMenuItem() {
        final FeatureStatus status = FeatureStatusStorage.updateSecurityAdvisorStatus(this);
        final MainScreenItem menuItem = (MainScreenItem) findViewById(R.id.mainMenuSecurityAdvisor);
        if (menuItem != null) {
            if (!SecurityAdvisorStorage.USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR.get()) {
                menuItem.setSafetyStatus(SafetyLevel.WARNINGS_DISABLED);
            } else {
                menuItem.setSafetyStatus(status.getSafetyLevel());
            }
            updateButtonExtraText(R.id.mainMenuSecurityAdvisor, SecurityAdvisorButtonText.get(this));
        }
    }

    /**
     * Called through doUpdateDynamicContent only under the permanent-notification condition there.
     * The privacy callbacks call it unconditionally via the handler.
     */
    private void updatePrivacyControlMenuItem() {
        final FeatureStatus status = FeatureStatusStorage.updatePrivacyStatus(this);
        final MainScreenItem menuItem = (MainScreenItem) findViewById(R.id.mainMenuPrivacyControl);
        if (menuItem != null) {
            if (!PrivacyControlStorage.USER_WANTS_PRIVACY_CONTROL_WARNINGS.get()) {
                menuItem.setSafetyStatus(SafetyLevel.WARNINGS_DISABLED);
            } else {
                menuItem.setSafetyStatus(status.getSafetyLevel());
            }
            updateButtonExtraText(R.id.mainMenuPrivacyControl, PrivacyControlButtonText.get(this));
        }
    }

    /**
     * Refreshes every feature item in one pass. Calling updateMonitoringMenuItem after
     * updateAppBlockingItem is harmless because it returns early when app blocking is present.
     */
    @Override
    protected void doUpdateDynamicContent() {
        Log.i("TORRILIX: doUpdateDynamicContent");
        updateAntiVirusMenuItem();
        updateUrlFilterMenuItem();
        if (TorrilixEndConsumerApplication.hasAppBlocking()) {
            updateAppBlockingItem();
        }
        updateMonitoringMenuItem();
        updateSecurityAdvisorMenuItem();
        if (TorrilixApplication.hasTheftProtection()) {
            updateAntiTheftMenuItem();
        }
        // The notification refresh and the privacy item update both need setup to be completed and
        // the notification to be initialised. They also need either the permanent-notification
        // feature or API level 26 (Android O) or higher. Example: on API 25 without the feature,
        // neither runs.
        if ((TorrilixEndConsumerApplication.hasPermanentNotification() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && EndConsumerGuiStorage.SETUP_COMPLETED.get() && TorrilixPermanentNotification.isInitCalled()) {
            TorrilixPermanentNotification.updateNotification();
            updatePrivacyControlMenuItem();
        }
    }

    @Override
    public void onInfectionFound(final ScanEvent scanEvent) {
        // Posting moves the refresh onto the handler's thread whatever thread reported the
        // infection. The other scan and update callbacks below follow the same pattern.
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    @Override
    public void onIgnoreListModified(final ScanEvent scanEvent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    @Override
    public void onUpdateCompleted(final CommonAppUpdateResult commonAppUpdateResult) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    @Override
    public void onUpdateStarted(final CommonAppUpdater.Step step) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    @Override
    public void onInfectionRemoved(final ScanEvent scanEvent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    /**
     * Intentionally empty: update progress triggers no refresh, while the start and completion of
     * an update do.
     */
    @Override
    public void onUpdateProgress() {

    }

    @Override
    public void onScanStarted(final ScanEvent scanEvent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    @Override
    public void onScanCompleted(final ScanEvent scanEvent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    /**
     * Each progress event posts a separate full antivirus refresh.
     */
    @Override
    public void onScanProgress(final ScanEvent scanEvent) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                updateAntiVirusMenuItem();
            }
        });
    }

    /**
     * Runs directly on the notifying thread rather than through the handler. Example trace: a
     * change to LAST_SCAN_TIME_ON_DEMAND_FULL matches neither condition and falls through to
     * updateAntiVirusMenuItem.
     */
    @Override
    public void onMalwareDetectionStorageChanged(final ObservableKey<?, MalwareDetectionStorage.Listener> observableKey) {
        if (observableKey == MalwareDetectionStorage.USER_WANTS_WEB_FILTERING || observableKey == MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER) {
            updateUrlFilterMenuItem();
        } else if (observableKey == MalwareDetectionStorage.USER_WANTS_APP_MONITORING || observableKey == MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING) {
            updateMonitoringMenuItem();
        } else {
            updateAntiVirusMenuItem();
        }
    }

    @Override
    public void onUpdatesStorageChanged(final ObservableKey<?, UpdatesStorage.Listener> observableKey) {
        // Whichever of the three registered update keys changed, the antivirus item is the one
        // refreshed.
        updateAntiVirusMenuItem();
    }

    @Override
    public void onTheftProtectionStorageChanged(final ObservableKey<?, TheftProtectionStorage.Listener> observableKey) {
        // Called directly, not posted, for every registered theft-protection key.
        updateAntiTheftMenuItem();
    }

    @Override
    public void onLicenseIsAboutToExpire(final Context context) {
        // Self-activated licenses send a reminder through SelfActivatedLicense. Other licenses
        // instead rebuild the options menu, so onCreateOptionsMenu re-evaluates the upgrade item
        // against the expiration date.
        if (TorrilixEndConsumerApplication.hasSelfActivatedLicense()) {
            SelfActivatedLicense.send();
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    updateActionBarMenu();
                }

            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("create main screen");
        // The lookups below rely on the item views existing once super.onCreate returns.
        super.onCreate(savedInstanceState);
        // With app blocking, the icons of the monitoring and privacy items are swapped. Because
        // setItemSelected matches items by icon, passing R.drawable.icon_monitoring then activates
        // the privacy item.
        if (TorrilixEndConsumerApplication.hasAppBlocking()) {
            MainScreenItem monitoringInfo = (MainScreenItem) findViewById(R.id.mainMenuMonitoring);
            monitoringInfo.setIcon(R.drawable.icon_permission);
            monitoringInfo = (MainScreenItem) findViewById(R.id.mainMenuPrivacyControl);
            monitoringInfo.setIcon(R.drawable.icon_monitoring);

        }
    }

    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        super.doOnCreate(savedInstanceState);
    }

    @Override
    protected void doOnResume() {
        // If setup is done but initialisation is not, the screen hands over to LoadingActivity and
        // finishes without calling super.doOnResume. FLAG_ACTIVITY_CLEAR_TOP clears activities
        // above an existing instance of LoadingActivity in the task.
        if (EndConsumerGuiStorage.SETUP_COMPLETED.get() && !InitialisationStorage.INIT_COMPLETED.get()) {
            final Intent intent = new Intent(MainScreen.this, LoadingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            super.doOnResume();
        }
    }

    @Override
    protected MainScreenItem getMainScreenItemForDefaultFragment() {
        // Devices with a big screen open on the safety status item; all others open on the
        // antivirus item.
        if (BigScreenChecker.deviceHasBigScreen(this)) {
            return (MainScreenItem) findViewById(R.id.mainMenuSafetyStatus);
        }
        return (MainScreenItem) findViewById(R.id.mainMenuAntiVirus);
    }

    /**
     * Sets the menu item with the passed image id to selected or unselected.
     *
     * @param drawableId the image id of the menu item.
     */
    public void setItemSelected(final int drawableId) {
        // Every MainScreenItem child is deactivated before its icon is compared, so at most the
        // matching items end up active. If no icon matches, all items end inactive; if several
        // match, all of them become active. Children that are not MainScreenItem views are
        // skipped.
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mainScreenItemsWrapper);
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View view = linearLayout.getChildAt(i);
            if (view instanceof MainScreenItem) {
                ((MainScreenItem) view).setActive(false);
                MainScreenItem item = (MainScreenItem) view;
                if (item.getIcon() == drawableId) {
                    item.setActive(true);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu from getMenuId(); the visibility of each item is then set from
        // application flags.
        getMenuInflater().inflate(getMenuId(), menu);

        if (TorrilixApplication.isUpgradeButtonInMenuEnabled()) {

            PurchaseType type = EndConsumerAccessChecker.getInstance().getPurchaseType();

            // FULL: shown only if the license expires before the moment 30 days from now. Example:
            // an expiry 10 days away is before now plus 30 days, so the item is visible; an expiry
            // 45 days away hides it, and so does a null date. FULL_ONE_YEAR and every other
            // purchase type show it.
            switch (type) {
                case FULL:
                    if (menu.findItem(R.id.actionbarMenuUpgrade) != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, 30);
                        final Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
                        if (expirationDate != null && expirationDate.before(calendar.getTime())) {
                            menu.findItem(R.id.actionbarMenuUpgrade).setVisible(true);
                        } else {
                            menu.findItem(R.id.actionbarMenuUpgrade).setVisible(false);
                        }
                    }
                    break;
                case FULL_ONE_YEAR:
                    if (menu.findItem(R.id.actionbarMenuUpgrade) != null) {
                        menu.findItem(R.id.actionbarMenuUpgrade).setVisible(true);
                    }
                    break;
                default:

                    MenuItem upgradeItem = menu.findItem(R.id.actionbarMenuUpgrade);

                    if (upgradeItem != null) {
                        upgradeItem.setVisible(true);
                    }

                    break;
            }
        } else {
            // Unlike the switch above, this branch and the lookups below have no null check, so
            // the menu from getMenuId() must contain each of these ids.
            menu.findItem(R.id.actionbarMenuUpgrade).setVisible(false);
        }

        if (TorrilixApplication.isUninstallButtonInMenuEnabled()) {
            menu.findItem(R.id.actionbarMenuUninstall).setVisible(true);
        } else {
            menu.findItem(R.id.actionbarMenuUninstall).setVisible(false);
        }

        if (TorrilixApplication.isRestartSetupButtonInMenuEnabled()) {
            menu.findItem(R.id.actionbarMenuRestartSetup).setVisible(true);
        } else {
            menu.findItem(R.id.actionbarMenuRestartSetup).setVisible(false);
        }

        if (TorrilixApplication.isMonitoringSettingInMenuEnabled()) {
            menu.findItem(R.id.actionbarMenuMonitoringSettings).setVisible(true);
        } else {
            menu.findItem(R.id.actionbarMenuMonitoringSettings).setVisible(false);
        }

        if (TorrilixApplication.isNewsletterMenuEnabled()) {
            menu.findItem(R.id.actionbarMenuNewsletter).setVisible(true);
        } else {
            menu.findItem(R.id.actionbarMenuNewsletter).setVisible(false);
        }

        if (TorrilixApplication.isLicenseAgreementButtonInMenuEnabled()) {
            menu.findItem(R.id.actionbarMenuLicenseAgreement).setVisible(true);
        } else {
            menu.findItem(R.id.actionbarMenuLicenseAgreement).setVisible(false);
        }

        // The settings item appears only when app blocking is present and its password has been
        // set.
        menu.findItem(R.id.actionbarMenuSettings).setVisible(TorrilixEndConsumerApplication.hasAppBlocking() && TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext()));

        // Returning true makes Android display the menu.
        return true;
    }

    private void updateActionBarMenu() {
        // Makes Android rebuild the menu, which runs onCreateOptionsMenu again and recomputes
        // every visibility rule.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Most items are delegated to onActionBarMenuItemClicked with their own id. The newsletter
        // and uninstall items are handled here. Every item, including any not listed, is then
        // passed to super, whose result is returned.
        final int itemId = item.getItemId();
        if (itemId == R.id.actionbarMenuLicenseAgreement) {
            onActionBarMenuItemClicked(R.id.actionbarMenuLicenseAgreement);
        } else if (itemId == R.id.actionbarMenuLogs) {
            onActionBarMenuItemClicked(R.id.actionbarMenuLogs);
        } else if (itemId == R.id.actionbarMenuMonitoringSettings) {
            onActionBarMenuItemClicked(R.id.actionbarMenuMonitoringSettings);
        } else if (itemId == R.id.actionbarMenuInfo) {
            onActionBarMenuItemClicked(R.id.actionbarMenuInfo);
        } else if (itemId == R.id.actionbarMenuUpgrade) {
            onActionBarMenuItemClicked(R.id.actionbarMenuUpgrade);
        } else if (itemId == R.id.actionbarMenuSettings) {
            onActionBarMenuItemClicked(R.id.actionbarMenuSettings);
        } else if (itemId == R.id.actionbarMenuNewsletter) {
            DisplayNewsLetter.openNewslink(TorrilixApplication.getContext());
        } else if (itemId == R.id.actionbarMenuUninstall) {
            final Uninstaller uninstaller = new Uninstaller(this);
            // The Uninstaller receives this screen twice: once in its constructor and once in
            // start, together with the confirmation text.
            uninstaller.start(this, MiscellaneousCompanySpecificUserInterfaceStrings.get().getUninstallConfirmation());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleDisabledButtonClicked(final int buttonId) {
        // The dialog appears only while the screen is attached to an activity and the upgrade
        // button is enabled; otherwise the click has no effect.
        if (getActivity() != null && TorrilixApplication.isUpgradeButtonInMenuEnabled()) {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(this, null, MiscellaneousCompanySpecificUserInterfaceStrings.get().getAppUpgradeDescription(), true, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                    // Handles confirmation like a tap on the upgrade menu item, whichever disabled
                    // button was clicked.
                    onActionBarMenuItemClicked(R.id.actionbarMenuUpgrade);
                }

            }, getString(R.string.main_menu_upgrade));
        }
    }

    @Override
    public void onPrivacyControlListUpdated() {
        // Privacy list and ignore-list changes both post the same privacy item refresh.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePrivacyControlMenuItem();
            }
        });
    }

    @Override
    public void onPrivacyControlIgnoreListChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePrivacyControlMenuItem();
            }
        });
    }

    @Override
    public void onPrivacyControlStorageChanged(final ObservableKey<?, PrivacyControlStorage.Listener> observableKey) {

        // Every privacy storage key leads to the same refresh, so the key is not inspected.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updatePrivacyControlMenuItem();
            }
        });

    }

    @Override
    public void onSecurityAdvisorStorageChanged(final ObservableKey<?, SecurityAdvisorStorage.Listener> observableKey) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSecurityAdvisorMenuItem();
            }
        });
    }

    @Override
    public void onTorrilixLicenseChanged() {
        // A license change reloads the whole screen on the handler's thread instead of refreshing
        // single items.
        handler.post(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    @Override
    public void onUssdStorageChanged(final ObservableKey<?, UssdStorage.Listener> observableKey) {
        // Called directly. USSD storage is registered only when app blocking is absent, so the
        // monitoring item update is not skipped by its app-blocking guard.
        updateMonitoringMenuItem();
    }

    @Override
    public void onAppBLockingStorageChanged(final ObservableKey<?, AppBlockingStorage.Listener> observableKey) {
        // Rebuilding the menu after a refresh lets onCreateOptionsMenu re-evaluate the settings
        // item, whose visibility depends on app blocking.
        updateAppBlockingItem();
        invalidateOptionsMenu();
    }

    @Override
    public void onAppLaunched(final String packageName) {
        // The four app launch detector callbacks all refresh the app-blocking item directly on the
        // notifying thread.
        updateAppBlockingItem();
    }

    @Override
    public void onUsageStatsPermissionNotGranted() {
        updateAppBlockingItem();
    }

    @Override
    public void onAppIsNotDisplayedOverOtherApps() {
        updateAppBlockingItem();
    }

    private final class WifiConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On API 23 (Android M) and higher, a broadcast whose EXTRA_RESULTS_UPDATED is true
            // refreshes the advisor. Below API 23, or when the extra is false, control falls to
            // the action checks, so a scan-results broadcast is then ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                updateSecurityAdvisorMenuItem();
            } else {
                // A broadcast without an action ends the method here, before equals would be
                // called on null.
                if (intent.getAction() == null) {
                    return;
                }
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Only network-state broadcasts whose NetworkInfo reports TYPE_WIFI refresh
                    // the security advisor item.
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        updateSecurityAdvisorMenuItem();
                    }
                }
            }
        }
    }
}
