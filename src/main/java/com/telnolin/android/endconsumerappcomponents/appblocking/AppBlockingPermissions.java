/*
 * Checks and requests the two special permissions app blocking relies on: usage-stats access and
 * drawing over other apps. The check methods read the current grant state from AppOpsManager and
 * Settings. The grant methods only show an explanatory dialog whose OK button opens the matching
 * system settings screen, so the user grants access outside the app and the state must be checked
 * again later. grantPermissions ties them together by asking for the overlay permission first, and
 * for usage access only once the overlay is granted.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.internal.utils.Log;

public class AppBlockingPermissions {

    /**
     * Asks AppOpsManager for the usage-stats op under this app's uid and package. Only
     * MODE_ALLOWED counts, so a default, ignored or errored mode returns false.
     */
    public static boolean isUsageStatePermissionGranted(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("can not define if the usagestate permission is granted: " + e.toString());
        }
        return false;
    }

    public static void grantUsageStatePermission(final Context context) {
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(context,
                context.getString(R.string.app_usage_info),
                context.getString(R.string.app_usage_info_descr),
                true,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // Needed because the context may not be an Activity, and starting an
                        // activity from such a context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                },
                context.getString(R.string.button_ok));
    }

    public static void grantPermissionDisplayOverApps(final Context context) {
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(context,
                context.getString(R.string.display_over_apps_perm),
                context.getString(R.string.display_over_apps_perm_descr),
                true,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + TorrilixApplication.getContext().getPackageName()));
                        context.startActivity(intent);
                    }
                }, context.getString(R.string.button_ok));
    }

    public static boolean canDisplayOverOtherApps(Context context) {
        // Before API 23 the overlay permission is granted at install time, so it is reported as
        // granted without checking.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }

    public static boolean allPermissionsAreGranted(Context context) {
        return canDisplayOverOtherApps(context) && isUsageStatePermissionGranted(context);
    }

    /**
     * Requests at most one permission per call, the overlay first. The usage dialog only appears
     * on a later call, once the overlay is granted.
     */
    public static void grantPermissions(Context context) {
        if (!canDisplayOverOtherApps(context))
            grantPermissionDisplayOverApps(context);
        else if (!isUsageStatePermissionGranted(context))
            grantUsageStatePermission(context);
    }
}
