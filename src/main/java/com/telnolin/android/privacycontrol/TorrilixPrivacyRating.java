package com.telnolin.android.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.telnolin.android.internal.privacycontrol.WeightsManager;

/**
 * The privacy rating of an installed app: the weights of the permissions granted to it, summed and
 * divided by the sum of all weights, so that it lies between 0.0 and 1.0.
 */
public final class TorrilixPrivacyRating {

    private final String packageName;
    private final String appName;
    private final double normalized;

    /**
     * Rates the app with the given package name.
     *
     * @param context The application context to be used.
     * @param packageName An app's package name, such as {@code com.example.fooapp}.
     * @throws NameNotFoundException If no app with the given package name could be found.
     */
    public TorrilixPrivacyRating(final Context context, final String packageName) throws NameNotFoundException {
        final PackageManager packageManager = context.getPackageManager();
        this.packageName = packageName;
        this.appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();

        // Granted permissions without a stored weight map to null and add nothing.
        double sum = 0.0;
        for (Double weight : TorrilixAppPermissionRetriever.retrievePermissionRatings(context, packageName).values()) {
            if (weight != null)
                sum += weight;
        }
        this.normalized = sum / WeightsManager.getSum();
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public double getNormalized() {
        return normalized;
    }
}
