/*
 * Static permission checks for feature screens, built on ContextCompat and ActivityCompat. The
 * "are enabled" methods answer whether a feature can run now. The "required" methods return the
 * permission names to pass to a runtime request. allPermissionsGranted reads the request result
 * back and, on a denial with no rationale to show, sends the user to the app's settings page.
 * isImportantPermissionsGranted combines the missing-permissions list from
 * TorrilixPermissionChecker with storage access and the battery exemption from PowerSaverHelper.
 */
package com.telnolin.android.commonappcomponents;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PermissionsChecker {
    /**
     * Private, so the class is used only through its static methods.
     */
    private PermissionsChecker() {
    }

    /**
     * checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is
     * 0 only when all four are granted. One denial gives -1 and two give -2, and no mix of results
     * can add back up to 0.
     */
    public static boolean allTheftProtectionPermissionsAreEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                + ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean allSecurityAdvisorPermissionsAreEnabled(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return <code>true</code> if at least one of the device location services is enabled
     * on the device.
     */
    public static boolean locationServicesAreEnabled(Context context) {
        // A missing LocationManager, or any exception from the lookup or the provider queries, is
        // read as location being off, so callers get false rather than an exception.
        try {
            LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                return false;
            }
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            Log.i("cannot find location providers" + e.toString());
            return false;
        }
    }

    /**
     * From Android 6.0 (API 23) this returns true without checking, so GET_ACCOUNTS only gates
     * older releases; requiredPermissionsForUpgradeEmailScreen follows the same split.
     */
    public static boolean allAccountsPermissionsAreEnabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Merges through a HashSet, so a name that appears in both arrays, or twice in one, appears
     * once, and the result order is unspecified. For example, {a, b} and {b, c} give the three
     * names a, b, c in any order.
     */
    public static String[] concat(String[] A, String[] B) {
        Set<String> set = new HashSet<>();
        Collections.addAll(set, A);
        Collections.addAll(set, B);
        return set.toArray(new String[0]);
    }

    public static String[] requiredPermissionsForTheftProtection(Context context) {
        ArrayList<String> result = new ArrayList<>();
        // The three SMS permissions are requested as a group: if any one is denied, the sum drops
        // below 0 and all three are added, even those already granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.RECEIVE_SMS) +
                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            result.add(Manifest.permission.READ_SMS);
            result.add(Manifest.permission.RECEIVE_SMS);
            result.add(Manifest.permission.SEND_SMS);
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            result.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // Returns an empty array, not null, when everything is already granted.
        return result.toArray(new String[result.size()]);
    }

    public static String[] requiredPermissionsForSecurityAdvisorScreen() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    public static String[] requiredPermissionsForUpgradeEmailScreen() {
        // Returns null from API 23 on, so callers must check for null before starting a request.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
               new String[] {Manifest.permission.GET_ACCOUNTS} : null;
    }

    /**
     * grantResults must line up index by index with permissions and be at least as long. The loop
     * stops at the first denied entry, so later entries are not examined and at most one settings
     * screen is opened.
     */
    public static boolean allPermissionsGranted(Activity context, String[] permissions, int[] grantResults, String renitializePermissionsMessage) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                continue;
            }

            // When no rationale should be shown, the toast explains the situation and the app's
            // system settings page opens so the user can grant the permission there. false is
            // returned in both branches.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
                Toast.makeText(context, renitializePermissionsMessage, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return false;
        }
        return true;
    }

    public static boolean isImportantPermissionsGranted(Context context) {
        Set<String> notGranted = new HashSet<>(TorrilixPermissionChecker.getMissingPermissions(context));
        // All three must hold: READ_PHONE_STATE is not among the missing permissions; storage is
        // covered either by read plus write or, on API 30 and up, by all-files access; and the app
        // is exempt from battery optimizations, which PowerSaverHelper also reports as true below
        // API 23.
        return !notGranted.contains(Manifest.permission.READ_PHONE_STATE) &&
                (TorrilixPermissionChecker.hasWritePermission(context) && TorrilixPermissionChecker.hasReadPermission(context) ||
                        (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager())) /* SD card (internal and external) */ &&
                                PowerSaverHelper.isWhiteListedFromBatteryOptimizations(context) /* Battery level, white listed from battery saving mode */;
    }
}
