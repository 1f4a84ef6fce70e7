package com.telnolin.android.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Class for retrieving the system permissions granted to a specific app.
 */
public final class TorrilixAppPermissionRetriever {

    private TorrilixAppPermissionRetriever() {}

    /**
     * Called only for its exception. getPackageInfo throws NameNotFoundException for a package
     * that is not installed, and the public methods pass that on.
     */
    private static void checkAppInstalled(final Context context, final String appPackageName)
            throws NameNotFoundException {

        context.getPackageManager().getPackageInfo(appPackageName, 0);
    }

    /**
     * Retrieves a collection of all permissions granted to the app with the given package name.
     *
     * @param context The application context to be used.
     * @param appPackageName An app's package name, such as {@code com.example.fooapp}.
     * @return A sorted set of permissions names such as {@code android.permission.READ_SMS}
     * @throws NullPointerException If any of the arguments is {@code null}.
     * @throws NameNotFoundException If no app with the given package name could be found.
     */
    public static SortedSet<String> retrieveAppPermissions(final Context context, final String appPackageName)
            throws NameNotFoundException {

        if (context == null)
            throw new NullPointerException("context cannot be null");

        if (appPackageName == null)
            throw new NullPointerException("appPackageName cannot be null");

        checkAppInstalled(context, appPackageName);

        final SortedSet<String> result = new TreeSet<String>();
        // Tests each permission known to WeightsManager against the app. Only permissions that
        // WeightsManager lists can ever appear in the result.
        for (String permissionName : WeightsManager.getAllSystemPermissions(context)) {
            if (context.getPackageManager().checkPermission(permissionName, appPackageName) ==
                    PackageManager.PERMISSION_GRANTED) {
                result.add(permissionName);
            }
        }

        // Both spellings of "receive" are removed from the result even when the app has been
        // granted them.
        result.remove("receive");
        result.remove("RECEIVE");

        return result;
    }

    /**
     * Retrieves the weight for all permissions granted to an app with the package
     * name given as the {@code appPackageName} parameter.
     *
     * @param context The application context to be used.
     * @param appPackageName An app's package name, such as {@code com.example.fooapp}.
     * @return A map from permission short names (such as {@code READ_SMS}) to their stored weight.
     * @throws NullPointerException If any of the arguments is {@code null}.
     * @throws NameNotFoundException If no app with the given package name could be found.
     */
    public static Map<String, Double> retrievePermissionRatings(final Context context, final String appPackageName)
            throws NameNotFoundException {

        if (context == null)
            throw new NullPointerException("context cannot be null");

        if (appPackageName == null)
            throw new NullPointerException("appPackageName cannot be null");

        checkAppInstalled(context, appPackageName);

        Map<String, Double> weights = WeightsManager.getAllPermissions();

        Map<String, Double> mappings = new HashMap<String, Double>();

        // Keys are the text after the last dot, so android.permission.READ_SMS becomes READ_SMS.
        // Two permissions with the same last segment share one key, and the later one in sorted
        // order wins.
        for (String permission : retrieveAppPermissions(context, appPackageName)) {
            String[] parts = permission.split("\\.");
            // split drops trailing empty strings. A name made only of dots therefore gives an
            // empty array and is skipped.
            if (parts.length == 0) {
                Log.w("Illegal permission name " + permission);
                continue;
            }
            String shortPermissionName = parts[parts.length - 1];
            // The value is null when the short name has no entry in the weights map. HashMap keeps
            // such entries.
            mappings.put(shortPermissionName, weights.get(shortPermissionName));
        }

        return mappings;
    }
}
