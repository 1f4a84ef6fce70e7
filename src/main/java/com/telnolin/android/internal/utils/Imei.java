/*
 * Returns a device identifier after requiring READ_PHONE_STATE. On API 28 and below it comes from
 * TelephonyManager.getDeviceId; on later versions it comes from Settings.Secure ANDROID_ID. A null
 * result or any exception yields the fixed PSEUDO_DEVICE_ID, which isPseudoDeviceId detects.
 */
package com.telnolin.android.internal.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

public final class Imei {

    @StringEncryption
    private static final String
            PSEUDO_DEVICE_ID = "000000000000000";

    private Imei() {
    }

    /**
     * The permission check sits outside the try, so ManifestRequirementsNotMetException reaches
     * the caller instead of being turned into the pseudo id.
     */
    public static String get(Context context) throws ManifestRequirementsNotMetException {

        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            throw new ManifestRequirementsNotMetException(Manifest.permission.READ_PHONE_STATE);
        }

        try {
            String deviceId;

            // API 28 is Android 9. On later versions ordinary apps cannot read the hardware id, so
            // ANDROID_ID is used instead.
            if (Build.VERSION.SDK_INT <= 28) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            } else {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            Log.i("Telephony manager reporting device id " + deviceId);

            if (deviceId != null) {
                return deviceId;
            } else {
                return PSEUDO_DEVICE_ID;
            }

        } catch (Exception e) {
            Log.e("Could not retrieve id", e);
            return PSEUDO_DEVICE_ID;
        }
    }

    /**
     * Exact string comparison. A null argument throws NullPointerException.
     */
    public static boolean isPseudoDeviceId(String imei) {
        return imei.equals(PSEUDO_DEVICE_ID);
    }

}
