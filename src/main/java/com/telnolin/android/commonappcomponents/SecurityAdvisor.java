/*
 * Reads device security settings through system services and the Settings provider, with each
 * check a separate static method that takes a Context. dumpSettings formats several of them into a
 * text report. hasWarnings ORs the risky ones, together with FirmwareInformation's root check and
 * the Wi-Fi check, into one flag. A missing Settings entry for unknown sources or USB debugging
 * reads as false.
 */
package com.telnolin.android.commonappcomponents;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.telnolin.android.internal.utils.Log;

/**
 * "Smart" version of Android's inbuilt {@link DevicePolicyManager}.
 * <p>
 * Example usages:<br>
 * {@code SecurityAdvisor.isInstallationFromUnknownSourcesAllowed(context);
 * SecurityAdvisor.isDeviceLockEnabled(context);
 * etc...}
 */
public class SecurityAdvisor {
    private SecurityAdvisor() {
    }

    /**
     * The unknown-sources line is written only below API 26, since from API 26 on that check
     * always returns false. The Wi-Fi and SIM checks are not part of the report.
     */
    @NonNull
    public static String dumpSettings(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("SETTINGS DETECTED BY SECURITY ADVISOR: \n");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            sb.append("INSTALLATION FROM UNKNOWN SOURCES ALLOWED: ")
                    .append(SecurityAdvisor.isInstallationFromUnknownSourcesAllowed(context)).append("\n");
        }
        sb.append("DEVICE ENCRYPTION ENABLED: ")
                .append(SecurityAdvisor.isDeviceEncryptionEnabled(context)).append("\n")
                .append("USB DEBUGGING ENABLED: ").append(SecurityAdvisor.isUsbDebuggingEnabled(context))
                .append("\n").append("SCREEN LOCK ENABLED: ")
                .append(SecurityAdvisor.isDeviceLockEnabled(context)).append("\n")
                .append("IS DEVICE ROOTED: ").append(FirmwareInformation.isDeviceRooted()).append("\n")
                .append("\n");

        return sb.toString();
    }

    /**
     * Evaluated left to right with short-circuiting, so the first risk found ends the checks. The
     * Wi-Fi check, which builds a TorrilixWifiStatus, runs only when every earlier check passed.
     */
    public static boolean hasWarnings(Context context) {
        return SecurityAdvisor.isInstallationFromUnknownSourcesAllowed(context) ||
                !SecurityAdvisor.isDeviceLockEnabled(context) ||
                !SecurityAdvisor.isDeviceEncryptionEnabled(context) ||
                SecurityAdvisor.isUsbDebuggingEnabled(context) ||
                FirmwareInformation.isDeviceRooted() ||
                SecurityAdvisor.isInsecureWifiConnection(context);
    }

    /**
     * Only UNKNOWN and ABSENT count as no SIM; any other state, such as PIN_REQUIRED or READY,
     * counts as present.
     */
    public static boolean isSimPresent(Context context) {
        TelephonyManager telmngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telmngr.getSimState();
        return (simState != TelephonyManager.SIM_STATE_UNKNOWN &&
                simState != TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * True only while the SIM state is PIN_REQUIRED; any other state, such as READY, gives false.
     */
    public static boolean isSimPinEnabled(Context context) {
        TelephonyManager telmngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telmngr.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED;
    }

    public static boolean isInstallationFromUnknownSourcesAllowed(Context context) {
        boolean ret = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For Android 8.0+ it's necessary to check for REQUEST_INSTALL_PACKAGES instead
            return false;
        }
        // On older releases the value 1 means allowed, and a missing INSTALL_NON_MARKET_APPS entry
        // leaves the result false after the stack trace is printed.
        try {
            ret = android.provider.Settings.Secure.getInt(context.getContentResolver(),
                    android.provider.Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();

        }

        return ret;
    }

    /**
     * A missing DevicePolicyManager is treated as ENCRYPTION_STATUS_UNSUPPORTED; every other
     * status, including INACTIVE, counts as supported.
     */
    public static boolean isDeviceEncryptionSupported(Context context) {
        int ret;
        DevicePolicyManager dpm;
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        ret = (dpm != null) ? dpm.getStorageEncryptionStatus() : DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        return (ret != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);
    }

    /**
     * Enabled means any status other than UNSUPPORTED or INACTIVE, so ACTIVATING also counts; a
     * missing DevicePolicyManager gives false.
     */
    public static boolean isDeviceEncryptionEnabled(Context context) {
        int encryptionStatus;
        DevicePolicyManager dpm;
        dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);

        encryptionStatus = (dpm != null) ? dpm.getStorageEncryptionStatus() : DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
        return (encryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED && encryptionStatus != DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE);
    }

    /**
     * isKeyguardSecure is true when the keyguard is protected by a PIN, pattern or password, or
     * when a SIM is locked; a swipe lock or no lock gives false.
     */
    public static boolean isDeviceLockEnabled(Context context) {
        KeyguardManager mKeyManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return mKeyManager.isKeyguardSecure();
    }

    /**
     * ADB_ENABLED equal to 1 means debugging is on; if the setting cannot be read, the result
     * stays false and an error is logged.
     */
    public static boolean isUsbDebuggingEnabled(Context context) {
        boolean ret = false;
        try {
            ret = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED) == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("Could not determine usb debugging status");
        }

        return ret;
    }

    /**
     * Only a status string equal to "insecure", ignoring case, counts; any other value gives
     * false.
     */
    public static boolean isInsecureWifiConnection(Context context) {
        TorrilixWifiStatus wifiStatus = new TorrilixWifiStatus(context);
        return wifiStatus.checkWifiConnection().equalsIgnoreCase("insecure");
    }
}
