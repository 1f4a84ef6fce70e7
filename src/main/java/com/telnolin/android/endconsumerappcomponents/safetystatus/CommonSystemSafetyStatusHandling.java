/*
 * Builds the one SafetyStatus that the main screen shows as the system status. It runs a fixed
 * series of checks and returns the first that matches: permissions, license, scanner readiness,
 * infections, running scans and updates, disabled protections, partially safe reminders and
 * finally a safe default. Each status bundles a message, a button label, a SafetyLevel, a click
 * listener and the screen class to open. The listeners act directly on shared storage flags, the
 * malware scanner or the updater, so the next rebuild reflects the change. Subclasses must supply
 * the observation screen and can insert their own statuses at three points in the sequence.
 */
package com.telnolin.android.endconsumerappcomponents.safetystatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.SecurityAdvisor;
import com.telnolin.android.commonappcomponents.WifiConnectionChecker;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.common.MonitoringScreen;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionListNonXlarge;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorScreen;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorStorage;
import com.telnolin.android.endconsumerappcomponents.webfiltering.WebFilterScreen;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.guicomponents.mainscreen.SafetyStatus;
import com.telnolin.android.guicomponents.mainscreen.SystemSafetyStatusHandling;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.Date;

/**
 * Subclasses inject statuses through the three doCreateCustom hooks and must name the monitoring
 * screen used when app blocking is absent.
 */
public abstract class CommonSystemSafetyStatusHandling extends SystemSafetyStatusHandling {

    @Override
    public SafetyStatus doCreateCurrent(Context context) {
        SafetyStatus customStatus;

        // The subclass hook runs before everything else, so a custom not-safe status can hide even
        // the missing-permission warning.
        customStatus = doCreateCustomNotSafeStatus(context);
        if (customStatus != null) {
            return customStatus;
        }

        // Theft protection permissions are only checked once theft protection is fully set up
        if (!PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(context)
                || (TorrilixApplication.hasFullTheftProtection() && TorrilixDeviceLockerPassword.isPasswordSaved(context)
                        && TorrilixRemoteControlPassword.isPasswordSaved(context)
                        && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context)
                        && !PermissionsChecker.allTheftProtectionPermissionsAreEnabled(context))) {
            // Shown when an always-required permission is missing, or when theft protection is
            // fully set up (both passwords saved and the app is device administrator) but one of
            // its permissions is off.
            return new SafetyStatus(context.getString(R.string.warning_permissions_not_granted), "", context.getString(R.string.permissions_title), SafetyLevel.NOT_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The intent is started from the current activity rather than from the
                            // passed Context, so unlike the GPS and accessibility listeners it
                            // sets no FLAG_ACTIVITY_NEW_TASK.
                            Intent intent = new Intent(TorrilixApplication.getCurrentActivity(), PermissionsScreen.class);
                            TorrilixApplication.getCurrentActivity().startActivity(intent);
                        }
                    }, null);
        }

        PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
        // Only FULL, FULL_ONE_YEAR and TRIAL count as premium, and every other purchase type is
        // false. This flag later gates the web filter and security advisor warnings.
        boolean premium = purchaseType == PurchaseType.FULL || purchaseType == PurchaseType.FULL_ONE_YEAR || purchaseType == PurchaseType.TRIAL;

        if (purchaseType == PurchaseType.NOT_ALLOWED_TO_USE_APP) {
            // With no valid license the status has no detail text, no button label and no target
            // screen; a tap only shows the expired-license toast.
            return new SafetyStatus(context.getString(R.string.system_status_no_valid_license), null, null, SafetyLevel.NOT_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Toast.makeText(context, R.string.licensing_error_license_expired, Toast.LENGTH_LONG).show();
                        }
                    }, null);
        }

        if (!TorrilixMalwareDetection.isReadyToScan()) {
            // The label is chosen once, when the status is built, but the listener checks the
            // updater again at click time. A tap therefore starts or cancels according to the
            // current state even if the label is out of date.
            return new SafetyStatus(context.getString(R.string.not_ready_to_scan), null, (CommonAppUpdater.getCurrentUpdateProgress() == null) ? context.getString(R.string.update_now) :
                    context.getString(R.string.button_cancel), SafetyLevel.NOT_SAFE, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (CommonAppUpdater.getCurrentUpdateProgress() == null) {
                        CommonAppUpdater.startManual(view.getContext());
                    } else {
                        CommonAppUpdater.cancel();
                    }
                }
            }, AntiVirusScreen.class);
        }

        // Unignored infections make the device NOT_SAFE unless every relevant one is a disabled
        // system app. For example, one disabled preinstalled infection and nothing else falls
        // through to the later checks.
        if (TorrilixMalwareDetection.getUnignoredInfectionCount() > 0 && !onlyDisabledSysMalwareInstalled(context)) {
            // Label and listener follow the scan state. While a scan runs, the label reads
            // "stopping" once an abort was requested and "cancel" otherwise, and the listener
            // aborts the scan. When no scan runs, the label offers "scan now" and the listener
            // starts an app-only on-demand scan.
            return new SafetyStatus(context.getString(R.string.system_status_infected), null, (TorrilixMalwareDetection.getCurrentScanProgress() != null) ?
                    MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.get() ? context.getString(R.string.stopping_scan) : context.getString(R.string.button_cancel) :
                    context.getString(R.string.scan_now), SafetyLevel.NOT_SAFE, (TorrilixMalwareDetection.getCurrentScanProgress() != null) ? new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The abort flag is set before cancelScan, so a status rebuilt while the scan
                    // winds down shows the stopping label instead of offering cancel again.
                    MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.set(true);
                    TorrilixMalwareDetection.cancelScan();
                }
            } : new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
                }
            }, InfectionListNonXlarge.class);
        }

        // A running scan with no reportable infections still counts as SAFE; only the button
        // changes.
        if (TorrilixMalwareDetection.getCurrentScanProgress() != null) {
            if (MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.get()) {
                // While stopping is already requested, the listener is empty, so extra taps do
                // nothing.
                return new SafetyStatus(context.getString(R.string.progress_bar_scanning), null, context.getString(R.string.stopping_scan), SafetyLevel.SAFE, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                    }
                }, AntiVirusScreen.class);
            } else {
                return new SafetyStatus(context.getString(R.string.progress_bar_scanning), null, context.getString(R.string.button_cancel), SafetyLevel.SAFE,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.set(true);
                                TorrilixMalwareDetection.cancelScan();
                            }
                        }, AntiVirusScreen.class);
            }
        }

        if (CommonAppUpdater.getCurrentUpdateProgress() != null) {
            return new SafetyStatus(context.getString(R.string.main_menu_update_updating_now), null, context.getString(R.string.button_cancel), SafetyLevel.SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            CommonAppUpdater.cancel();
                        }
                    }, AntiVirusScreen.class);
        }

        // If automatic updates are off, the enable button only sets the stored flag.
        if (!UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get()) {
            return new SafetyStatus(context.getString(R.string.system_status_no_autoupdates), null, context.getString(R.string.setting_enable), SafetyLevel.NOT_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.set(true);
                        }
                    }, AntiVirusScreen.class);
        }

        // && binds tighter than ||, so the feature test reads: the older filter on pre-M devices,
        // or the newer filter on any version. The user must also be premium, have filtering off
        // and still want the warning. For example, SDK 23 without the newer filter skips this
        // block.
        if (TorrilixEndConsumerApplication.hasWebFilter() && (!TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove()) && premium && !MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.get() && MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER.get()) {
            return new SafetyStatus(context.getString(R.string.main_screen_web_filter_line1_disabled), "", context.getString(R.string.urlfilter_preference),
                    SafetyLevel.NOT_SAFE, getEnableAccessibilityServiceClickListener(context), WebFilterScreen.class);
        }

        // Filtering is switched on, but on M and above it needs the accessibility service, so a
        // disabled service gives the same status as filtering being off.
        if (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && premium && MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.get()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled()) {
                return new SafetyStatus(context.getString(R.string.main_screen_web_filter_line1_disabled), "", context.getString(R.string.urlfilter_preference),
                        SafetyLevel.NOT_SAFE, getEnableAccessibilityServiceClickListener(context), WebFilterScreen.class);
            }
        }

        // The partially safe hook runs only after every NOT_SAFE check has passed.
        customStatus = doCreateCustomPartiallySafeStatus(context);
        if (customStatus != null) {
            return customStatus;
        }

        // The monitoring warnings appear only while SHOW_WARNING_MONITORING_SCREEN is set. The
        // target is MonitoringScreen with app blocking, otherwise the subclass's observation
        // screen.
        if (!MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get() && EndConsumerAppStorage.SHOW_WARNING_MONITORING_SCREEN.get()) {
            return new SafetyStatus(context.getString(R.string.system_status_app_observation_disabled), null, context.getString(R.string.observate_apps_preference), SafetyLevel.PARTIALLY_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            MalwareDetectionStorage.USER_WANTS_APP_MONITORING.set(true);
                        }
                    }, TorrilixApplication.hasAppBlocking() ? MonitoringScreen.class : getObservationScreen());
        }

        if (!MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get() && EndConsumerAppStorage.SHOW_WARNING_MONITORING_SCREEN.get()) {
            return new SafetyStatus(context.getString(R.string.system_status_sdcard_observation_disabled), null, context.getString(R.string.observate_sdcard_preference), SafetyLevel.PARTIALLY_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.set(true);
                        }
                    }, TorrilixApplication.hasAppBlocking() ? MonitoringScreen.class : getObservationScreen());
        }

        // A remote alarm, lock, track or wipe feature is wanted without a saved remote-control
        // password. No listener is attached, only the theft protection screen class.
        if (isAnyRemoteControlFeatureEnabled() && TorrilixApplication.hasFullTheftProtection() && !TorrilixRemoteControlPassword.isPasswordSaved(context)) {
            return new SafetyStatus(MiscellaneousCompanySpecificTheftProtectionStrings.get().getNoPinDefined(), "", context.getString(R.string.btn_create_pin), SafetyLevel.PARTIALLY_SAFE,
                    null, TheftProtectionScreen.class);
        }

        // Remote tracking is wanted but the GPS provider is off. The check uses the application
        // context's LocationManager, not the passed context.
        if (TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get() && !((LocationManager) TorrilixApplication.getContext().getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return new SafetyStatus(context.getString(R.string.gps_disabled), context.getString(R.string.prefs_remote_location_box_message), context
                        .getString(R.string.setting_enable), SafetyLevel.PARTIALLY_SAFE, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The start comes from the application context, which is not an Activity,
                        // so FLAG_ACTIVITY_NEW_TASK is required.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TorrilixApplication.getContext().startActivity(intent);
                    }
                }, TheftProtectionScreen.class);
        }

        // 604800000 ms is one week
        if (UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() < new Date().getTime() - 604800000L) {
            // Reminds when the last successful update is older than now minus one week. For
            // example, with now at 1,000,000,000 ms the threshold is 395,200,000, so a last update
            // at 300,000,000 triggers the reminder.
            return new SafetyStatus(context.getString(R.string.notification_update_reminder_title), null, context.getString(R.string.update_now), SafetyLevel.PARTIALLY_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A tap during a running update does nothing, and a new update starts
                            // only if the Wi-Fi check allows a connection; otherwise a toast
                            // explains why.
                            if (CommonAppUpdater.getCurrentUpdateProgress() == null) {
                                if (WifiConnectionChecker.isConnectionAttemptAllowed(context)) {
                                    CommonAppUpdater.startManual(view.getContext());
                                } else {
                                    Toast.makeText(context, context.getString(R.string.update_not_started_wifi_disabled), Toast.LENGTH_LONG).show();
                                    Log.i("Did not start update because there is no Wi-Fi connection");
                                }
                            }
                        }
                    }, AntiVirusScreen.class);
        }

        // A stored last scan time of 0 means no scan has completed yet.
        if (LastScanTimes.getLastScanTime() == 0) {
            return new SafetyStatus(context.getString(R.string.scan_menu_entry_never_scanned), null, context.getString(R.string.scan_now), SafetyLevel.PARTIALLY_SAFE,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
                        }
                    }, AntiVirusScreen.class);
        }

        // Security advisor warnings are shown only to premium users who have not turned these
        // warnings off.
        if (SecurityAdvisorStorage.USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR.get() && SecurityAdvisor.hasWarnings(context) && premium) {
            return new SafetyStatus(context.getString(R.string.security_advisor_warnings), "", context.getString(R.string.fix_now), SafetyLevel.PARTIALLY_SAFE,
                    null, SecurityAdvisorScreen.class);
        }

        // The safe hook gets the last chance to replace the default status.
        customStatus = doCreateCustomSafeStatus(context);
        if (customStatus != null) {
            return customStatus;
        }

        // The default when no check matched: SAFE, with a button that starts an app-only on-demand
        // scan.
        return new SafetyStatus(context.getString(R.string.status_safe), null, context.getString(R.string.scan_now), SafetyLevel.SAFE, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
            }
        }, AntiVirusScreen.class);
    }

    /**
     * Returning null means "no custom status", and the checks continue; subclasses override this
     * to report their own NOT_SAFE state first.
     */
    protected SafetyStatus doCreateCustomNotSafeStatus(Context context) {
        return null;
    }

    /**
     * The listener first switches web filtering on. Only on M and above, with the accessibility
     * service disabled, does it also show a dialog whose positive button opens the system
     * accessibility settings. With a null context the flag is still set but no dialog appears.
     */
    private View.OnClickListener getEnableAccessibilityServiceClickListener(final Context context) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        !TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled()) {
                    if (context != null) {
                        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(context, null, MiscellaneousCompanySpecificUserInterfaceStrings.get().getAccessibilityServiceDescription(), true,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }, context.getString(android.R.string.ok));
                    }
                }
            }
        };
    }

    /**
     * Returns true only when at least one infection is a disabled system app and every other
     * infection is ignored; an empty list gives false. For example, a disabled system app plus an
     * ignored normal app gives true, while adding an unignored normal app returns false at that
     * entry.
     */
    public static boolean onlyDisabledSysMalwareInstalled(Context context) {
        boolean disabledAppInstalled = false;
        for (Infection infection: TorrilixMalwareDetection.getAllInfections()) {
            if (infection.isSystemApp() && !infection.isAppEnabled(context)) {
                disabledAppInstalled = true;
            } else if (!infection.isIgnored()) {
                return false;
            }
        }
        return disabledAppInstalled;
    }

    /**
     * Looks only at system-app infections: true when at least one exists and all are disabled.
     * Non-system infections never change the result, and a list without system apps gives false.
     */
    public static boolean allSysMalwareAppsAreDisabled(Context context) {
        boolean disabledAppInstalled = false;
        for (Infection infection: TorrilixMalwareDetection.getAllInfections()) {
            if (infection.isSystemApp() && !infection.isAppEnabled(context)) {
                disabledAppInstalled = true;
            } else if (infection.isSystemApp() && infection.isAppEnabled(context)) {
                return false;
            }
        }
        return disabledAppInstalled;
    }

    /**
     * True if any of the four remote theft protection features is wanted.
     */
    private boolean isAnyRemoteControlFeatureEnabled() {
        return (TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get() || TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get() || TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get()
                || TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get());
    }

    /**
     * Screen opened by the monitoring warnings when app blocking is not available.
     */
    protected abstract Class<? extends TorrilixSubMenuFragment> getObservationScreen();

    /**
     * Hook for a PARTIALLY_SAFE status, checked after the web filter checks and before the
     * monitoring checks; null means none.
     */
    protected SafetyStatus doCreateCustomPartiallySafeStatus(Context context) {
        return null;
    }

    /**
     * Hook checked just before the default SAFE status; null means the default is used.
     */
    protected SafetyStatus doCreateCustomSafeStatus(Context context) {
        return null;
    }

}
