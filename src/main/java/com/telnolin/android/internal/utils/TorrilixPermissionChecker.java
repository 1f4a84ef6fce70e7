/*
 * On API 23 and later, checks the granted state of every permission the manifest requests; below
 * 23, everything counts as granted. getMissingPermissions lists the denied permissions, and
 * checkAllPermissionsGranted stops at the first one. Both notify the static listeners.
 * onAllPermissionsAvailable can come from either method, but onPermissionMissing only from
 * checkAllPermissionsGranted. hasReadPermission and hasWritePermission also accept all-files
 * access on API 30 and later.
 */
package com.telnolin.android.internal.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

public final class TorrilixPermissionChecker {

    /**
     * A plain ArrayList with no locking. Listeners are notified in registration order, and
     * duplicates are allowed, so a listener registered twice is notified twice.
     */
    private static final List<Listener> LISTENERS = new ArrayList<>();

    private TorrilixPermissionChecker() {
    }

    /**
     * Below API 23, or when the package lookup fails, the list stays empty. That still fires
     * onAllPermissionsAvailable.
     */
    public static List<String> getMissingPermissions(Context context) {

        List<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 23) {
            // ANDROID 6 OR LATER: Permissions are granted at runtime or not.
            try {
                int flags = PackageManager.GET_PERMISSIONS;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                // If there is an error reading requested permissions, there is nothing we can do
                if (requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (!hasOwnAppPermission(context, requestedPermission)) {
                            permissions.add(requestedPermission);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Reading app permissions failed.");
            }
        }

        // An empty result notifies listeners, but a non-empty one sends no missing-permission
        // callback from this method.
        if (permissions.isEmpty()) {
            notifyListenersAllPermissionsAvailable();
        }

        return permissions;
    }

    /**
     * Returns true without notifying anyone below API 23, when the lookup fails, or when the
     * requested permissions are null.
     */
    public static boolean checkAllPermissionsGranted(Context context) {

        if (Build.VERSION.SDK_INT >= 23) {
            // ANDROID 6 OR LATER: Permissions are granted at runtime or not.
            try {
                int flags = PackageManager.GET_PERMISSIONS;
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
                String[] requestedPermissions = packageInfo.requestedPermissions;
                // If there is an error reading requested permissions, there is nothing we can do
                if (requestedPermissions != null) {
                    for (String requestedPermission : requestedPermissions) {
                        if (!hasOwnAppPermission(context, requestedPermission)) {
                            notifyListenersPermissionMissing();
                            return false;
                        }
                    }

                    // Reached only when every requested permission is granted.
                    notifyListenersAllPermissionsAvailable();
                }

            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Reading app permissions failed.");
            }
        }

        return true;
    }

    /**
     * Each call re-reads the whole permission list and may fire onAllPermissionsAvailable as a
     * side effect. Since && binds tighter than ||, on API 30 a denied READ_EXTERNAL_STORAGE with
     * all-files access granted still returns true.
     */
    public static boolean hasReadPermission(Context context) {
        return !getMissingPermissions(context).contains(Manifest.permission.READ_EXTERNAL_STORAGE)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    public static boolean hasWritePermission(Context context) {
        return !getMissingPermissions(context).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /**
     * Any exception from the lookup counts as granted, so callers treat an unknown state as
     * permitted.
     */
    public static boolean hasOwnAppPermission(Context context, String permission) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Log.e("Cannot find out whether app has permission, will assume true", e);
            return true;
        }
    }

    private static void notifyListenersPermissionMissing() {
        for (Listener listener : LISTENERS) {
            listener.onPermissionMissing();
        }
    }

    private static void notifyListenersAllPermissionsAvailable() {
        for (Listener listener : LISTENERS) {
            listener.onAllPermissionsAvailable();
        }
    }

    /**
     * Null listeners are ignored. unregisterListener removes only the first occurrence of a
     * listener.
     */
    public static void registerListener(Listener listener) {
        if (listener != null)
            LISTENERS.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        LISTENERS.remove(listener);
    }

    public interface Listener {
        void onAllPermissionsAvailable();

        void onPermissionMissing();
    }

}
