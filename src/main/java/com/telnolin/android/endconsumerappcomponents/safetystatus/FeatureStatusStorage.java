/*
 * Computes a per-feature safety verdict for the status screen: each static method reads stored
 * user preferences and live device or engine checks and returns a FeatureStatus that pairs one
 * SafetyLevel with a list of localized messages. Every method adds one string per problem found
 * while tracking the level, and each orders or guards its checks so that a PARTIALLY_SAFE never
 * replaces an earlier NOT_SAFE. Methods that start with a null level add the status_safe message
 * when nothing fired. The privacy, security advisor and app blocking methods start at SAFE and
 * leave the list empty in that case. No state is kept between calls; every input is read fresh
 * each time.
 */
package com.telnolin.android.endconsumerappcomponents.safetystatus;

import android.content.Context;
import android.os.Build;

import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.SecurityAdvisor;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingPermissions;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.PrivacyControlStorage;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorStorage;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.owntheftprotection.LocationServiceAvailabilityChecker;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.privacycontrol.TorrilixPrivacyRatingThresholds;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods; callers pick the method for the feature whose status they need.
 */
public final class FeatureStatusStorage {

    /**
     * Only the warnings preference gates the per-feature checks; the final permission check runs
     * whatever that preference says.
     */
    public static FeatureStatus updateAntiTheftStatus(final Context context) {
        final List<String> descriptions = new ArrayList<>();
        SafetyLevel safetyLevel = null;

        // With warnings for disabled theft protection turned off, none of the checks in this block
        // run, so a device with every remote feature off can still come out SAFE.
        if (TheftProtectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION.get()) {
            // The remote feature checks apply only to builds with full theft protection; the SIM
            // change and device admin checks below apply either way.
            if (TorrilixApplication.hasFullTheftProtection()) {
                if (!TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get()) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                    descriptions.add(context.getString(R.string.prefs_radmin_alarm_failed));
                }
                if (!TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.get()) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                    descriptions.add(context.getString(R.string.responce_sms_disabled));
                }
                if (!TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get()) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                    descriptions.add(context.getString(R.string.prefs_radmin_lock_not_activated));
                }
                if (!TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get()) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                    descriptions.add(context.getString(R.string.prefs_radmin_track_summary));
                }
                if (!TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get()) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                    descriptions.add(context.getString(R.string.prefs_radmin_wipeout_not_activated));
                }
                // Location availability matters only while tracking is on; with tracking off, the
                // track message added above already covers it.
                if (TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get()) {
                    if (!LocationServiceAvailabilityChecker.areAllLocationServicesAvailable(context)) {
                        safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                        descriptions.add(context.getString(R.string.prefs_remote_location_box_message));
                    }
                }
            }

            if (!TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.get()) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.main_screen_theft_protection_sim_disabled));
            }

            if (!TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.system_status_device_admin_not_enabled));
            }
        }

        // Permissions are reported only once setup looks complete: full protection, both passwords
        // saved and device admin granted. Because this check runs last, its NOT_SAFE overrides any
        // PARTIALLY_SAFE set above.
        if (TorrilixApplication.hasFullTheftProtection() &&
                TorrilixDeviceLockerPassword.isPasswordSaved(TorrilixApplication.getContext()) &&
                TorrilixRemoteControlPassword.isPasswordSaved(TorrilixApplication.getContext()) &&
                TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(TorrilixApplication.getContext()) &&
                !PermissionsChecker.allTheftProtectionPermissionsAreEnabled(TorrilixApplication.getContext())
                ) {
            safetyLevel = SafetyLevel.NOT_SAFE;
            descriptions.add(context.getString(R.string.warning_permissions_not_granted));
        }

        // Null here means no check fired, so SAFE comes with a status_safe message rather than an
        // empty list.
        if (safetyLevel == null) {
            safetyLevel = SafetyLevel.SAFE;
            descriptions.add(context.getString(R.string.status_safe));
        }

        return new FeatureStatus(safetyLevel, descriptions);
    }

    /**
     * Checks for a scanner that is not ready, real infections, disabled auto-updates or missing
     * permissions set NOT_SAFE outright. The softer checks set PARTIALLY_SAFE only while the level
     * is still null, so they never downgrade an earlier NOT_SAFE. Example: only disabled system
     * malware plus a stale update gives PARTIALLY_SAFE with two messages; with auto-updates also
     * off it becomes NOT_SAFE with three.
     */
    public static FeatureStatus updateAntiVirusStatus(final Context context) {
        final List<String> descriptions = new ArrayList<>();
        SafetyLevel safetyLevel = null;
        if (!TorrilixMalwareDetection.isReadyToScan()) {
            safetyLevel = SafetyLevel.NOT_SAFE;
            descriptions.add(context.getString(R.string.main_menu_update_never_updated));
        }

        if (TorrilixMalwareDetection.getUnignoredInfectionCount() > 0) {
            // If every unignored infection is disabled system malware, the result is only partial;
            // any other infection makes the status NOT_SAFE.
            if (!CommonSystemSafetyStatusHandling.onlyDisabledSysMalwareInstalled(context)) {
                safetyLevel = SafetyLevel.NOT_SAFE;
                descriptions.add(context.getString(R.string.system_status_infected));
            } else {
                if (safetyLevel == null) {
                    safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                }
                descriptions.add(context.getString(R.string.system_malware_apps_disabled));
            }
        }

        if (!UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get()) {
            safetyLevel = SafetyLevel.NOT_SAFE;
            descriptions.add(context.getString(R.string.system_status_no_autoupdates));
        }
        // A week is 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int before it is
        // subtracted from the long timestamp. A stored update time of 0 also falls before this
        // cutoff.
        if (UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() < (new Date().getTime() - 1000 * 60 * 60 * 24 * 7 /* 1 week */)) {
            if (safetyLevel == null) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
            }
            descriptions.add(context.getString(R.string.notification_update_reminder_title));
        }
        if (UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.get()) {
            if (safetyLevel == null) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
            }
            descriptions.add(context.getString(R.string.prefs_update_only_wifi));
        }

        // A last scan time of 0 is treated as never scanned.
        if (LastScanTimes.getLastScanTime() == 0l) {
            if (safetyLevel == null) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
            }
            descriptions.add(context.getString(R.string.scan_menu_entry_never_scanned));
        }
        // Coming after all the partial checks, this NOT_SAFE wins over whatever was found before.
        if (!PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(context)) {
            safetyLevel = SafetyLevel.NOT_SAFE;
            descriptions.add(context.getString(R.string.warning_permissions_not_granted));
        }

        if (safetyLevel == null) {
            safetyLevel = SafetyLevel.SAFE;
            descriptions.add(context.getString(R.string.status_safe));
        }
        return new FeatureStatus(safetyLevel, descriptions);
    }

    public static FeatureStatus updateUrlFilterStatus(final Context context) {
        final List<String> descriptions = new ArrayList<>();
        SafetyLevel safetyLevel = null;
        // The two branches reduce to this: warnings are wanted, and either the Android 6+ filter
        // is supported or the SDK is below M. Example: an SDK 23 device without that support skips
        // every check and gets SAFE.
        if ((!TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER.get())
                || (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() && MalwareDetectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_URL_FILTER.get())) {

            if (!MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.get()) {
                safetyLevel = SafetyLevel.NOT_SAFE;
                descriptions.add(context.getString(R.string.main_screen_web_filter_line1_disabled));

            } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled()) {
                // On Android 6 and above, filtering also needs the accessibility service, and a
                // missing service is reported with the same message as filtering being off.
                safetyLevel = SafetyLevel.NOT_SAFE;
                descriptions.add(context.getString(R.string.main_screen_web_filter_line1_disabled));

            }
        }

        if (safetyLevel == null) {
            safetyLevel = SafetyLevel.SAFE;
            descriptions.add(context.getString(R.string.status_safe));
        }
        return new FeatureStatus(safetyLevel, descriptions);
    }

    /**
     * A null context skips every check and returns a FeatureStatus with a null level and an empty
     * list.
     */
    public static FeatureStatus updateMonitoringStatus(final Context context) {
        final List<String> descriptions = new ArrayList<>();
        SafetyLevel safetyLevel = null;
        if (context != null) {
            if (!TorrilixMalwareDetection.isAppMonitoringEnabled()) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.system_status_app_observation_disabled));
            }
            if (!TorrilixMalwareDetection.isExternalStorageMonitoringEnabled()) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.system_status_sdcard_observation_disabled));
            }

            if (safetyLevel == null) {
                safetyLevel = SafetyLevel.SAFE;
                descriptions.add(context.getString(R.string.status_safe));
            }

        }
        return new FeatureStatus(safetyLevel, descriptions);
    }

    /**
     * Starts at SAFE, so a safe result carries an empty description list, unlike the methods that
     * add status_safe. One message is added however many apps fall in the range.
     */
    public static FeatureStatus updatePrivacyStatus(final Context context) {
        SafetyLevel safetyLevel = SafetyLevel.SAFE;
        final List<String> descriptions = new ArrayList<>();

        if (PrivacyControlStorage.USER_WANTS_PRIVACY_CONTROL_WARNINGS.get()) {
            // count apps rated between the safe threshold and 1.0
            int dangerousApps = PrivacyControlManager.getAppCountInRatingRange(TorrilixPrivacyRatingThresholds.getSafe(context), 1.0);
            if (dangerousApps > 0) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.privacy_control_apps_with_warning));
            }
        }

        return new FeatureStatus(safetyLevel, descriptions);
    }

    /**
     * Each of the six device checks can add its own message, but the level never goes beyond
     * PARTIALLY_SAFE. With warnings off, the result is SAFE with no messages.
     */
    public static FeatureStatus updateSecurityAdvisorStatus(final Context context) {
        SafetyLevel safetyLevel = SafetyLevel.SAFE;
        final List<String> descriptions = new ArrayList<>();

        if (SecurityAdvisorStorage.USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR.get()) {
            if (SecurityAdvisor.isUsbDebuggingEnabled(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_usb_debugging_enabled));
            }
            if (!SecurityAdvisor.isDeviceEncryptionEnabled(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_device_not_encrypted));
            }
            if (FirmwareInformation.isDeviceRooted()) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_device_rooted));
            }
            if (!SecurityAdvisor.isDeviceLockEnabled(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_no_device_lock));
            }
            if (SecurityAdvisor.isInstallationFromUnknownSourcesAllowed(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_unknown_sources_allowed));
            }
            if (SecurityAdvisor.isInsecureWifiConnection(context)) {
                safetyLevel = SafetyLevel.PARTIALLY_SAFE;
                descriptions.add(context.getString(R.string.warning_insecure_wifi_connection));
            }
        }

        return new FeatureStatus(safetyLevel, descriptions);
    }

    /**
     * Without an app blocker password, the feature counts as off (PARTIALLY_SAFE with the
     * setting_disable message) and permissions are not checked. Only with a password set can
     * missing overlay or usage permissions raise NOT_SAFE.
     */
    public static FeatureStatus updateAppBlockingStatus(final Context context) {
        SafetyLevel safetyLevel = SafetyLevel.SAFE;
        final List<String> descriptions = new ArrayList<>();

        if (!TorrilixAppBlockerPassword.isPasswordSet(TorrilixApplication.getContext())) {
            descriptions.add(context.getString(R.string.setting_disable));
            safetyLevel = SafetyLevel.PARTIALLY_SAFE;
        } else {
            // permissions needed for app blocking are missing
            if (!AppBlockingPermissions.canDisplayOverOtherApps(context)
                    || !AppBlockingPermissions.isUsageStatePermissionGranted(context)) {
                descriptions.add(context.getString(R.string.warning_permissions_not_granted));
                safetyLevel = SafetyLevel.NOT_SAFE;
            }
        }
        return new FeatureStatus(safetyLevel, descriptions);
    }

}
