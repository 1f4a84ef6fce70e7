/*
 * Reports whether the app is exempt from Android's battery optimizations and builds the settings
 * intent that asks for that exemption. Both public methods classify the package through one
 * private state lookup and map its four states differently. The check treats old Android as
 * exempt, while the intent builder returns null for exempt or old devices.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.Nullable;

public class PowerSaverHelper {

    /**
     * Keeps a missing PowerManager, and pre-API-23 devices where the exemption does not exist,
     * separate from a real yes or no.
     */
    private enum WhiteListedInBatteryOptimizationsState {
        WHITE_LISTED,
        NOT_WHITE_LISTED,
        ERROR_GETTING_STATE,
        IRRELEVANT_OLD_ANDROID_API
    }

    /**
     * Below API 23 the check is skipped; otherwise the PowerManager answers for the given package
     * name.
     */
    private static WhiteListedInBatteryOptimizationsState getWhiteListedInBatteryOptimizationsState(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return WhiteListedInBatteryOptimizationsState.IRRELEVANT_OLD_ANDROID_API;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return WhiteListedInBatteryOptimizationsState.ERROR_GETTING_STATE;
        } else if (pm.isIgnoringBatteryOptimizations(packageName)) {
            return WhiteListedInBatteryOptimizationsState.WHITE_LISTED;
        }

        return WhiteListedInBatteryOptimizationsState.NOT_WHITE_LISTED;
    }

    /**
     * Returns null when there is nothing to ask for (already exempt, or below API 23), so callers
     * must check before starting it.
     */
    @Nullable
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context) {
        final String packageName = context.getPackageName();
        switch (getWhiteListedInBatteryOptimizationsState(context, packageName)) {
            case NOT_WHITE_LISTED:
                return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));

            case ERROR_GETTING_STATE:
                // We get here if we cannot obtain power manager from the context
                // We can't prepare a specific request for our application
                return new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            default:
                return null;
        }
    }

    /**
     * Only a definite no or a failed lookup gives false; IRRELEVANT_OLD_ANDROID_API counts as
     * exempt.
     */
    public static boolean isWhiteListedFromBatteryOptimizations(Context context) {
        switch (getWhiteListedInBatteryOptimizationsState(context, context.getPackageName())) {
            case NOT_WHITE_LISTED:
            case ERROR_GETTING_STATE:
                return false;
            default:
                return true;
        }
    }
}
