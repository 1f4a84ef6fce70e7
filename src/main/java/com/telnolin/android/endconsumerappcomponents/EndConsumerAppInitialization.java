/*
 * Bootstraps the end-consumer app at startup by pulling product-specific screens, strings, license
 * data and policies from the subclass through protected doGet… hooks and installing them into the
 * static entry points of the GUI, licensing, malware-detection, theft-protection and app-blocking
 * modules. initialize works in stages: settings that need no user consent are installed at once,
 * policy-dependent components follow either immediately when setup is already completed or later
 * from a SetupActivityOrder listener, and components that need the important permissions are
 * deferred again through a PermissionUtilities listener until a permission update arrives.
 * finishInit reports the end of main initialisation to SetupActivityOrder.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.appblocking.DeviceLockBroadcastReceiver;
import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.appblocking.PackageUpdateBroadcastReceiver;
import com.telnolin.android.commonappcomponents.AutomaticUpdateAndScanTaskScheduler;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.log.LogFileSender;
import com.telnolin.android.commonappcomponents.log.SettingsDump;
import com.telnolin.android.commonappcomponents.malwaredetection.AutomaticScanTask;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionInitialization;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.UpdatesInitialization;
import com.telnolin.android.continuousexecution.TorrilixAutoStart;
import com.telnolin.android.endconsumerappcomponents.access.EndConsumerAppFeatureController;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.endconsumerappcomponents.access.licensereminder.LicenseReminding;
import com.telnolin.android.endconsumerappcomponents.access.licensereminder.SelfActivatedLicense;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingNotificationActivity;
import com.telnolin.android.endconsumerappcomponents.appupgrade.AppUpgraderActionAdder;
import com.telnolin.android.endconsumerappcomponents.common.ActionsOnAppStartOrAfterSetup;
import com.telnolin.android.endconsumerappcomponents.common.MonitoringScreen;
import com.telnolin.android.endconsumerappcomponents.common.SystemSafetyStatusScreen;
import com.telnolin.android.endconsumerappcomponents.common.UpdateCertificateFingerprintTask;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.endconsumerappcomponents.safetystatus.LicenseTextProvider;
import com.telnolin.android.endconsumerappcomponents.safetystatus.SafetyStatusCircleController;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionFoundScreen;
import com.telnolin.android.endconsumerappcomponents.scanner.ScanNotificationShower;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionNotificationShower;
import com.telnolin.android.endconsumerappcomponents.update.UpdateNotificationShower;
import com.telnolin.android.endconsumerappcomponents.update.reminding.UpdateReminder;
import com.telnolin.android.endconsumerappcomponents.ussd.StandardUssdActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.InfectionFoundScreenImplementation;
import com.telnolin.android.guicomponents.InfectionList;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.GuiForceLauncher;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.guicomponents.mainscreen.SystemSafetyStatusHandling;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderImplementation;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessCheckerImplementation;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.updating.MainFileUrl;
import com.telnolin.android.malwaredetection.CustomWebFiltering;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionNotInitializedException;
import com.telnolin.android.owntheftprotection.DeviceLockerInitialization;
import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.SimChangeDetection;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.owntheftprotection.password.NoPinDefinedNotificationShower;
import com.telnolin.android.privacycontrol.TorrilixPrivacyControl;
import com.telnolin.android.theftprotection.TorrilixAdminReceiver;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;
import com.telnolin.android.theftprotection.TorrilixSimReceiver;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControl;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlSmsReceiver;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for a product's initialisation. The private getters forward to protected hooks, so
 * a subclass only supplies values while this class decides when and in which order each value is
 * used.
 */
public abstract class EndConsumerAppInitialization {
    private static boolean isAbstract(Class<?> clazz) {
        return Modifier.isAbstract(clazz.getModifiers());
    }


    /**
     * Returns null instead of throwing when the manifest requirements are not met.
     * TorrilixLicenseAquirer.init is then given a null device id.
     */
    private String getDeviceIdentification() {
        String deviceId = null;

        try {
            deviceId = doGetDeviceIdentification();

        } catch (ManifestRequirementsNotMetException e) {
            Log.e("Missing requirement " + e.getMessage());
        }

        return deviceId;
    }

    /**
     * Hook for the device identifier; a thrown ManifestRequirementsNotMetException is logged by
     * getDeviceIdentification and does not stop license activation.
     */
    protected abstract String doGetDeviceIdentification() throws ManifestRequirementsNotMetException;


    /**
     * When the app is unlicensed this returns an empty list and the subclass hook is not invoked
     * at all.
     */
    private List<String> getLicenseProductTypes() {
        if  (!isAppLicensed()) {
            return Collections.emptyList();
        }

        return doGetLicenseProductTypes();
    }

    protected abstract List<String> doGetLicenseProductTypes();

    /**
     * Default is licensed; a subclass returning false makes initLicenseActivation skip the license
     * acquirer, the license reminders and self-activated licensing entirely.
     */
    protected boolean isAppLicensed() {
        return true;
    }


    private Class<? extends TorrilixFragment> getUpgradeScreenClass() {
        return doGetUpgradeScreenClass();
    }

    protected abstract Class<? extends TorrilixFragment> doGetUpgradeScreenClass();


    private EndConsumerAccessCheckerImplementation getAccessCheckerImplementation() {
        return doGetAccessCheckerImplementation();
    }

    protected abstract EndConsumerAccessCheckerImplementation doGetAccessCheckerImplementation();


    private BasicMainScreen.LayoutBuilderFactory getMainScreenLayoutBuilderFactory() {
        return doGetMainScreenLayoutBuilderFactory();
    }

    protected abstract BasicMainScreen.LayoutBuilderFactory doGetMainScreenLayoutBuilderFactory();


    private SystemSafetyStatusHandling getSystemSafetyStatusHandling() {
        return doGetSystemSafetyStatusHandling();
    }

    protected abstract SystemSafetyStatusHandling doGetSystemSafetyStatusHandling();


    private LicenseTextProvider getLicenseTextProvider() {
        return doGetLicenseTextProvider();
    }

    protected abstract LicenseTextProvider doGetLicenseTextProvider();


    private SetupActivityOrderImplementation getSetupActivityOrderImplementation() {
        return doGetSetupActivityOrderImplementation();
    }

    protected abstract SetupActivityOrderImplementation doGetSetupActivityOrderImplementation();


    private InfectionList.ItemFactory getInfectionListItemFactory() {
        return doGetInfectionListItemFactory();
    }

    protected abstract InfectionList.ItemFactory doGetInfectionListItemFactory();


    private Class<? extends StandardUssdActivity> getStandardUssdActivityClass() {
        return doGetStandardUssdActivityClass();
    }

    protected abstract Class<? extends StandardUssdActivity> doGetStandardUssdActivityClass();


    private MiscellaneousCompanySpecificUserInterfaceStrings getMiscellaneousCompanySpecificUserInterfaceStrings() {
        return doGetMiscellaneousCompanySpecificUserInterfaceStrings();
    }

    /**
     * Default hands back a new default string set; initialize installs whatever this returns
     * globally through MiscellaneousCompanySpecificUserInterfaceStrings.set before the GUI modules
     * are used.
     */
    protected MiscellaneousCompanySpecificUserInterfaceStrings doGetMiscellaneousCompanySpecificUserInterfaceStrings() {
        return new MiscellaneousCompanySpecificUserInterfaceStrings();
    }


    private MiscellaneousCompanySpecificTheftProtectionStrings getMiscellaneousCompanySpecificTheftProtectionStrings() {
        return doGetMiscellaneousCompanySpecificTheftProtectionStrings();
    }

    /**
     * Only requested by initTheftProtection, so the default set is built only when the product has
     * theft protection.
     */
    protected MiscellaneousCompanySpecificTheftProtectionStrings doGetMiscellaneousCompanySpecificTheftProtectionStrings() {
        return new MiscellaneousCompanySpecificTheftProtectionStrings();
    }


    /**
     * Read on each request by the URL parameter retriever registered in
     * initializePolicyDependendComponents, and handed to SelfActivatedLicense for self-activated
     * products.
     */
    protected abstract TorrilixLicenseStore getLicenseStore();

    private Class<? extends TorrilixFragment> getAppUpgradeUssdNotificationClickTarget() {
        return doGetAppUpgradeUssdNotificationClickTarget();
    }

    protected abstract Class<? extends TorrilixFragment> doGetAppUpgradeUssdNotificationClickTarget();


    private Class<? extends TorrilixFragment> getObservationScreenClass() {
        return doGetObservationScreenClass();
    }

    protected abstract Class<? extends TorrilixFragment> doGetObservationScreenClass();


    private Class<? extends TorrilixFragment> getUpdateScreenClass() {
        return doGetUpdateScreenClass();
    }

    protected abstract Class<? extends TorrilixFragment> doGetUpdateScreenClass();


    /**
     * Passed to DeviceLockerInitialization only when the product has theft protection.
     */
    protected abstract Class<? extends TorrilixDeviceLocker.InformationActivity> doGetLockInfoScreenClass();


    /**
     * Stored in TorrilixApplication by setAppNameAndIcon during the first stage of initialize.
     */
    protected abstract int doGetAppIconId();

    /**
     * Separate icon for notifications; used by license reminders, the permanent notification and
     * the foreground notification built on API 26 and above.
     */
    protected abstract int doGetAppIconIdForNotification();


    protected abstract String doGetAppName();

    private Map<Integer, Integer> getLicenseReminderTimes() {
        return doGetLicenseReminderTimes();
    }

    /**
     * Passed on unchanged to LicenseReminding or SelfActivatedLicense, whichever
     * initLicenseActivation chooses.
     */
    protected abstract Map<Integer, Integer> doGetLicenseReminderTimes();

    /**
     * Requested only when the product has the web filter, during permission-dependent
     * initialisation.
     */
    protected abstract CustomWebFiltering getCustomWebFiltering();


    private SafetyStatusCircleController getSafetyStatusCircleController() {
        return doGetSafetyStatusCircleController();
    }

    protected abstract SafetyStatusCircleController doGetSafetyStatusCircleController();

    private SettingsDump getSettingsDumper() {
        return doGetSettingsDumper();
    }

    protected abstract SettingsDump doGetSettingsDumper();

    private void performCustomUpgradeAction() {
        doPerformCustomUpgradeAction();
    }

    /**
     * Default does nothing; called by initialize in place of the standard AppUpgraderActionAdder
     * actions only when doIsPerformingCustomUpgradeActions returns true.
     */
    protected void doPerformCustomUpgradeAction() {
    }

    private PermissionUtilities getPermissionUtilsImplementation() {
        return doGetPermissionUtilsImplementation();
    }

    protected abstract PermissionUtilities doGetPermissionUtilsImplementation();

    private boolean isPerformingCustomUpgradeActions() {
        return doIsPerformingCustomUpgradeActions();
    }

    /**
     * With false, the standard upgrade actions are added in initialize.
     */
    protected boolean doIsPerformingCustomUpgradeActions() {
        return false;
    }

    /**
     * Builds a new mutable list on each call, holding just the permanent-notification key.
     */
    private static List<ObservableKey<?, EndConsumerGuiStorage.Listener>> getEndConsumerGuiStorageKeys() {
        List<ObservableKey<?, EndConsumerGuiStorage.Listener>> keys = new ArrayList<>();
        keys.add(EndConsumerGuiStorage.PERMANENT_NOTIFICATION_ENABLED);

        return keys;
    }

    /**
     * Package-private and final, so the start-up sequence cannot be reordered by a subclass. The
     * context is captured by the setup listener and used again when setup finishes, which may be
     * long after this method returns.
     */
    final void initialize(@NonNull final Context context) {
        // Runs before every other step; System.loadLibrary throws UnsatisfiedLinkError when the
        // library cannot be found, which aborts the whole initialisation.
        System.loadLibrary("torrilix_android_endconsumerappcomponents");

        // These static implementations are installed first because later steps read them back, for
        // example EndConsumerAccessChecker.getInstance() in initAutomaticUpdateAndScan and
        // PermissionUtilities.getImplementation() when the permission listener is registered.
        SetupActivityOrder.init(getSetupActivityOrderImplementation());
        BasicMainScreen.init(getMainScreenLayoutBuilderFactory(), SystemSafetyStatusScreen.class, MainScreen.class);
        PermissionUtilities.setImplementation(getPermissionUtilsImplementation());
        EndConsumerAccessChecker.init(getAccessCheckerImplementation());

        // The static part receives the status handling, license texts and context before
        // initStatusCircleController creates the controller instance shared by the screens.
        SafetyStatusCircleController.staticInit(getSystemSafetyStatusHandling(), getLicenseTextProvider(), context);
        initStatusCircleController();
        MiscellaneousCompanySpecificUserInterfaceStrings.set(getMiscellaneousCompanySpecificUserInterfaceStrings());
        // Must precede the foreground notification, whose title is read from
        // TorrilixApplication.getAppName().
        setAppNameAndIcon();
        LogFileSender.init(getSettingsDumper());
        // An upgrade waits for this initialisation, also before setup has completed, so the upgrade
        // actions and the USSD enabler that they use are ready at its end.
        UssdBlockEnabler.initialize(context, getStandardUssdActivityClass());
        // The standard upgrade actions and a custom action are mutually exclusive: exactly one of
        // the two branches runs on every start.
        if(!isPerformingCustomUpgradeActions()) {
            // With app blocking, a click on the urgent upgrade notification opens
            // MonitoringScreen; without it, the subclass's target screen is used.
            Class<? extends TorrilixFragment> urgentClickTarget = TorrilixEndConsumerApplication.hasAppBlocking() ? MonitoringScreen.class : getAppUpgradeUssdNotificationClickTarget();
            AppUpgraderActionAdder.addActions(urgentClickTarget);
        } else {
            performCustomUpgradeAction();
        }


        // First start before setup: policy-dependent work waits for listener callbacks. Later
        // starts with setup completed: everything runs right away in this call.
        if (!EndConsumerGuiStorage.SETUP_COMPLETED.get()) {
            SetupActivityOrder.getInstance().addListener(new SetupActivityOrder.Listener() {
                @Override
                public void onAllPoliciesAccepted() {
                    // Runs the policy-dependent components as soon as the user accepts all
                    // policies, before setup as a whole has finished.
                    initializePolicyDependendComponents(context);
                }

                @Override
                public void onSetupFinished() {
                    // The start actions and additional modules run only once setup finishes; the
                    // listener then removes itself so they are not repeated by a later
                    // notification.
                    ActionsOnAppStartOrAfterSetup.perform(context);
                    initAdditionalModules(context);
                    SetupActivityOrder.getInstance().removeListener(this);
                }

                @Override
                public void onMainInitializedFinished() {

                }
            });
        } else {
            ActionsOnAppStartOrAfterSetup.perform(context);
            // This path registers no listener that could record policy acceptance, so the flag is
            // set directly.
            EndConsumerGuiStorage.ALL_POLICIES_ACCEPTED.set(true);
            // Here malware detection is started before the policy-dependent components and without
            // checking permissions first.
            initMalwareDetection();
            initializePolicyDependendComponents(context);
            initAdditionalModules(context);
        }
    }

    /**
     * A single controller instance is created and given to both MainScreen and
     * SystemSafetyStatusScreen, so both reflect the same status.
     */
    private void initStatusCircleController() {
        SafetyStatusCircleController mainScreenController = getSafetyStatusCircleController();
        MainScreen.initStatusController(mainScreenController);
        SystemSafetyStatusScreen.initStatusController(mainScreenController);
    }

    private void setAppNameAndIcon(){
        TorrilixApplication.setAppName(doGetAppName());
        TorrilixApplication.setAppIconId(doGetAppIconId());
    }

    /**
     * Returns false and does nothing when the important permissions are missing, so the caller can
     * retry on a later permission update. Otherwise malware detection comes first, then the
     * receivers, infection UI, feature controller, scheduling, licensing and notifications, and
     * the result is that of the subclass hook.
     */
    private boolean performPermissionDependendInititialization() {
        if (!PermissionsChecker.isImportantPermissionsGranted(TorrilixApplication.getContext())) {
            return false;
        }

        initMalwareDetection();
        registerAllReceivers(TorrilixApplication.getContext());
        InfectionList.init(getInfectionListItemFactory());
        InfectionFoundScreenImplementation.Starter.init(TorrilixApplication.getContext(), InfectionFoundScreen.class);
        EndConsumerAppFeatureController.init(TorrilixApplication.getContext());

        // The custom web filtering is only requested and installed for products with the web
        // filter.
        if (TorrilixEndConsumerApplication.hasWebFilter()) {
            EndConsumerAppFeatureController.setCustomWebFiltering(getCustomWebFiltering());
        }

        initAutomaticUpdateAndScan();

        initLicenseActivation();
        initAppNotifications();

        return performCustomPermissionDependendInitialization();
    }

    /**
     * Default reports success; returning false makes initializePolicyDependendComponents register
     * the permission listener, which runs the whole permission-dependent sequence again on the
     * next permission update.
     */
    protected boolean performCustomPermissionDependendInitialization() {
        return true;
    }

    /**
     * Initialises the notification showers with the application context; the missing-PIN
     * notification exists only with full theft protection.
     */
    private void initAppNotifications() {
        InfectionNotificationShower.init(TorrilixApplication.getContext());
        ScanNotificationShower.init(TorrilixApplication.getContext());
        NotificationShower.init(TorrilixApplication.getContext());
        UpdateNotificationShower.init(TorrilixApplication.getContext());
        UpdateReminder.init(TorrilixApplication.getContext());

        // Full theft protection is required here, not just theft protection, so a product with
        // only the basic variant gets no missing-PIN notification.
        if(TorrilixApplication.hasFullTheftProtection()) {
            NoPinDefinedNotificationShower.init(TorrilixApplication.getContext());
        }
    }

    /**
     * Runs on each start after permissions are granted, so a change of purchase type takes effect
     * on the next start. Example: a purchase type of NOT_ALLOWED_TO_USE_APP cancels both the
     * automatic scan and the automatic update task; any other type schedules them if necessary.
     */
    private void initAutomaticUpdateAndScan() {
        if (EndConsumerAccessChecker.getInstance().getPurchaseType() != PurchaseType.NOT_ALLOWED_TO_USE_APP) {
            AutomaticUpdateAndScanTaskScheduler.scheduleIfNecessary(TorrilixApplication.getContext());
        } else {
            Scheduler.cancel(TorrilixApplication.getContext(), AutomaticScanTask.class);
            Scheduler.cancel(TorrilixApplication.getContext(), AutomaticUpdateTask.class);
        }
    }

    /**
     * For licensed products the acquirer receives the device id, which may be null, and the
     * product types. Products without a self-activated license get reminders pointing to the
     * upgrade screen; self-activated products use the license store instead. Both use the same
     * reminder times.
     */
    private void initLicenseActivation() {
        if (isAppLicensed()) {
            TorrilixLicenseAquirer.init(getDeviceIdentification(), getLicenseProductTypes());

            if (!TorrilixEndConsumerApplication.hasSelfActivatedLicense()) {
                LicenseReminding.init(TorrilixApplication.getContext(), getUpgradeScreenClass(), getLicenseReminderTimes(), doGetAppIconIdForNotification());
            } else {
                SelfActivatedLicense.init(TorrilixApplication.getContext(), getLicenseReminderTimes(), getLicenseStore());
            }
        }
    }

    /**
     * Order matters: updates and the recurring certificate fingerprint task start first, theft
     * protection and privacy control follow, then the permission-dependent part, the forced GUI
     * launch and finally the subclass's custom initialisation.
     */
    private void initializePolicyDependendComponents(Context context){
        UpdatesInitialization.initialize(context);
        Scheduler.scheduleRecurringImmediately(context, UpdateCertificateFingerprintTask.class);
        // The retriever reads the license store each time the parameter is retrieved, not at
        // registration, so a license acquired later is reflected; without metadata the parameter
        // value is an empty string.
        MainFileUrl.addUrlParameter("E", new MainFileUrl.UrlParameterRetriever() {
            @Override
            protected String doRetrieveUrlParameter(Context context) {
                TorrilixLicenseMetaData metaData = getLicenseStore().getLicenseMetaData();

                return metaData != null ? metaData.getSerialNumber() : "";
            }
        });

        initTheftProtection(context);
        TorrilixPrivacyControl.initialize(context);
        PrivacyControlManager.initialize(context);

        // On failure a one-shot listener retries when permissions change; it unregisters itself
        // after the retry whatever that retry returns, so at most one retry comes from this
        // listener.
        if (!performPermissionDependendInititialization()) {
            PermissionUtilities.getImplementation().registerListener(new PermissionUtilities.Listener(){
                @Override
                public void onPermissionsUpdated() {
                    performPermissionDependendInititialization();
                    PermissionUtilities.getImplementation().unregisterListener(this);
                }
            });
        }

        // Runs whether or not the permission-dependent part succeeded.
        GuiForceLauncher.forceLaunchGuiIfNecessary(context);

        // The subclass hook always runs last, after the permission check, even when the
        // permission-dependent work is still pending.
        performCustomInitialization();
    }

    /**
     * Marks initialisation as completed first, then adds shortcuts and the permanent notification,
     * and initialises the scheduler last.
     */
    private void initAdditionalModules(Context context) {
        InitialisationStorage.INIT_COMPLETED.set(true);
        initShortcuts();
        permanentNotificationInit();
        Scheduler.init(context);
    }

    private void permanentNotificationInit() {
        // From API 26 on, the notification is always set up, whatever the product flag; below that
        // only products with the permanent notification get it. Example: API 25 without the flag
        // skips it, while API 26 without the flag still initialises it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || TorrilixEndConsumerApplication.hasPermanentNotification()) {
            try {
                Class<? extends TorrilixFragment> clickTarget = TorrilixEndConsumerApplication.hasAppBlocking() ? MonitoringScreen.class : getObservationScreenClass();
                TorrilixPermanentNotification.init(TorrilixApplication.getContext(), clickTarget, getUpdateScreenClass(), doGetAppIconIdForNotification());
            } catch (TorrilixMalwareDetectionNotInitializedException e) {
                Log.e("can not initialize notification" + e);
            }
        }
    }

    /**
     * Runs only for products with theft protection; the product's theft protection strings are
     * installed before the device locker, remote control, command filter and SIM change detection
     * are initialised.
     */
    private void initTheftProtection(Context context) {
        if (TorrilixApplication.hasTheftProtection()) {
            MiscellaneousCompanySpecificTheftProtectionStrings.set(getMiscellaneousCompanySpecificTheftProtectionStrings());
            DeviceLockerInitialization.init(context, doGetLockInfoScreenClass());
            reportTheftProtectionSettings();
            TorrilixRemoteControl.initialize(context);
            TheftProtectionScreen.updateRemoteCommandFilter();
            SimChangeDetection.init(context);
        }
    }

    /**
     * Reports each setting as a separate analytics event whose name carries the state, for example
     * "TheftProtection LOCK:ON". Nothing is logged when no application context is available.
     */
    private void reportTheftProtectionSettings() {
        if (TorrilixApplication.getContext() != null) {
            // Lock, wipe, alarm and locate are reported only with full theft protection; SIM
            // protection is reported for either theft protection variant.
            if (TorrilixApplication.hasFullTheftProtection()) {
                FirebaseAnalytics.getInstance(TorrilixApplication.getContext()).logEvent("TheftProtection LOCK:" + (TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get() ? "ON" : "OFF"), null);
                FirebaseAnalytics.getInstance(TorrilixApplication.getContext()).logEvent("TheftProtection WIPE:" + (TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get() ? "ON" : "OFF"), null);
                FirebaseAnalytics.getInstance(TorrilixApplication.getContext()).logEvent("TheftProtection ALARM:" + (TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get() ? "ON" : "OFF"), null);
                FirebaseAnalytics.getInstance(TorrilixApplication.getContext()).logEvent("TheftProtection LOCATE:" + (TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get() ? "ON" : "OFF"), null);
            }
            FirebaseAnalytics.getInstance(TorrilixApplication.getContext()).logEvent("TheftProtection SIM PROTECTION:" + (TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.get() ? "ON" : "OFF"), null);
        }
    }

    /**
     * From API 26 on, malware detection and app blocking receive the same foreground notification,
     * and the channel it names is ensured. Below API 26 both are given null instead.
     */
    private void initMalwareDetection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = createForegroundPermanentNotification();
            createNotificationChannel(TorrilixApplication.getContext());

            MalwareDetectionInitialization.init(TorrilixApplication.getContext(), notification, TorrilixApplication.getContext().getString(R.string.permanent_notification));
            initAppBlocking(notification);
        } else {
            MalwareDetectionInitialization.init(TorrilixApplication.getContext(), null, null);
            initAppBlocking(null);
        }
    }


    /**
     * Creates the foreground notification used on API 26 and above.
     */
    private Notification createForegroundPermanentNotification() {
        // Reopens the app's own launch activity; CLEAR_TOP with SINGLE_TOP brings an existing
        // instance to the front instead of stacking a new one.
        Intent launchIntent = TorrilixApplication.getContext().getPackageManager().getLaunchIntentForPackage(TorrilixApplication.getContext().getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for pending intents from Android 12 on, and
        // FLAG_UPDATE_CURRENT refreshes an existing pending intent with request code 0 instead of
        // creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivity(TorrilixApplication.getContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id must match the one created in createNotificationChannel; setOngoing keeps
        // the user from swiping the notification away.
        return new NotificationCompat.Builder(TorrilixApplication.getContext(), "permanent_notification")
                .setContentTitle(TorrilixApplication.getAppName())
                .setContentText(TorrilixApplication.getContext().getString(R.string.main_menu_observation))
                .setSmallIcon(doGetAppIconIdForNotification())
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

    }

    /**
     * Low importance posts the notification without sound, and the badge is hidden. The channel is
     * only created when none with this id exists yet, so an existing channel keeps its current
     * settings.
     */
    private static void createNotificationChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel("permanent_notification", context.getString(R.string.permanent_notification), NotificationManager.IMPORTANCE_LOW);

        notificationChannel.setDescription(context.getString(R.string.permanent_notification_description));
        notificationChannel.setShowBadge(false);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager.getNotificationChannel("permanent_notification") == null){
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * App blocking is initialised for products that have it, with the foreground notification or
     * null below API 26, but it only starts when a blocking password is already set.
     */
    private void initAppBlocking(Notification notification) {
        if (TorrilixEndConsumerApplication.hasAppBlocking()) {
            TorrilixAppBlocker.initialize(TorrilixApplication.getContext(), AppBlockingNotificationActivity.class, notification, 5905, null, null);
            if (TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext())) {
                TorrilixAppBlocker.start();
            }
        }
    }

    /**
     * App shortcuts need API 25 and the product flag. The scan shortcut is added only when malware
     * detection is ready to scan, and the infection shortcut only when at least one infection is
     * counted.
     */
    private void initShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && TorrilixEndConsumerApplication.hasShortcuts()) {

            try {
                TorrilixShortcuts shortcuts = new TorrilixShortcuts(TorrilixApplication.getContext());
                if (TorrilixMalwareDetection.isReadyToScan()) {
                    shortcuts.addScanShortcut();
                }
                if (TorrilixMalwareDetection.getTotalInfectionCount() > 0) {
                    shortcuts.addInfectionShortcut();
                }
            } catch (TorrilixMalwareDetectionNotInitializedException e) {
                // An uninitialised malware detection leaves the shortcuts out; the exception is
                // logged and start-up continues.
                Log.e("can not initialize shortcuts" + e);
            }
        }
    }

    /**
     * Protected so a subclass can change receiver registration; it is called once
     * permission-dependent initialisation passes its permission check. These receivers are
     * registered at runtime, so they only receive broadcasts while the app process is alive.
     */
    protected void registerAllReceivers(Context context) {
        TorrilixAutoStart autoStart = new TorrilixAutoStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_LOCKED_BOOT_COMPLETED);
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");


        // The highest possible priority lets this receiver run before others for ordered
        // broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        // Registration flags exist from API 33; the auto-start receiver is not exported, so only
        // system broadcasts and the app itself can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            context.registerReceiver(autoStart, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(autoStart, intentFilter);
        }
        registerTheftProtectionReceivers(context);
        registerTheftProtectionSMSReceiver(context);
        registerAppBlockingReceivers(context);
    }


    /**
     * Registered only with theft protection. The SIM receiver is exported from API 33 on, while
     * the admin and device locker receivers are registered without a flag on every API level.
     */
    private void registerTheftProtectionReceivers(Context context) {
        if (TorrilixApplication.hasTheftProtection()) {
            TorrilixSimReceiver simReceiver = new TorrilixSimReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction("android.intent.action.SHUTDOWN");
            intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
            intentFilter.addAction("android.intent.action.QUICKBOOT_POWEROFF");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                context.registerReceiver(simReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(simReceiver, intentFilter);
            }

            TorrilixAdminReceiver adminReceiver = new TorrilixAdminReceiver();
            IntentFilter adminIntentFilter = new IntentFilter();
            adminIntentFilter.addAction("android.app.action.DEVICE_ADMIN_ENABLED");
            context.registerReceiver(adminReceiver, adminIntentFilter);

            TorrilixDeviceLocker.Receiver lockerReceiver = new TorrilixDeviceLocker.Receiver();
            IntentFilter lockerIntentFilter = new IntentFilter();
            lockerIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(lockerReceiver, lockerIntentFilter);
        }

    }

    /**
     * Only full theft protection listens for incoming SMS; priority 999 places this receiver ahead
     * of lower-priority receivers for the ordered SMS broadcast.
     */
    private void registerTheftProtectionSMSReceiver(Context context) {
        if (TorrilixApplication.hasFullTheftProtection()) {
            TorrilixRemoteControlSmsReceiver theftProtectionSMSReceiver = new TorrilixRemoteControlSmsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);

            intentFilter.setPriority(999);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                context.registerReceiver(theftProtectionSMSReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(theftProtectionSMSReceiver, intentFilter);
            }
        }
    }

    /**
     * Registered only for products with app blocking; the extra subclass receivers are registered
     * after these two.
     */
    private void registerAppBlockingReceivers(Context context) {

        if (TorrilixEndConsumerApplication.hasAppBlocking()) {
            PackageUpdateBroadcastReceiver packageUpdateBroadcastReceiver = new PackageUpdateBroadcastReceiver();
            IntentFilter packageUpdateIntentFilter = new IntentFilter();
            packageUpdateIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageUpdateIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package added and removed broadcasts carry a package URI, so the filter matches them
            // only with the "package" data scheme.
            packageUpdateIntentFilter.addDataScheme("package");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                context.registerReceiver(packageUpdateBroadcastReceiver, packageUpdateIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(packageUpdateBroadcastReceiver, packageUpdateIntentFilter);
            }

            DeviceLockBroadcastReceiver deviceLockBroadcastReceiver = new DeviceLockBroadcastReceiver();
            IntentFilter deviceLockIntentFilter = new IntentFilter();

            deviceLockIntentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // Screen-off is delivered only to receivers registered at runtime, which is why it is
            // registered here rather than declared elsewhere.
            deviceLockIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                context.registerReceiver(deviceLockBroadcastReceiver, deviceLockIntentFilter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(deviceLockBroadcastReceiver, deviceLockIntentFilter);
            }

            registerAdditionalRegisters();
        }
    }

    /**
     * Called only when app blocking is enabled, after the package and screen-off receivers are
     * registered.
     */
    protected abstract void registerAdditionalRegisters();

    /**
     * Last step of policy-dependent initialisation; it runs even when the permission-dependent
     * work is still waiting for permissions.
     */
    protected abstract void performCustomInitialization();

    /**
     * Tells SetupActivityOrder that main initialisation is done; the setup listener registered in
     * initialize ignores this callback.
     */
    final void finishInit() {
        SetupActivityOrder.getInstance().mainInitIsFinished();
    }
}
