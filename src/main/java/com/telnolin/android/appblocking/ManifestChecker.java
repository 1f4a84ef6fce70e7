package com.telnolin.android.appblocking;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.Arrays;

/**
 * Checks what app blocking needs: the declarations in the manifest, and the two permissions the
 * user grants in the system settings (usage access, display over other apps).
 */
final class ManifestChecker
{
    private ManifestChecker()
    {
    }

    /**
     * Throws ManifestRequirementsNotMetException on the first missing declaration: the launch
     * detector service, then the usage-stats and overlay permissions.
     */
    static void checkManifest(Context context)
    {
        PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
        boolean serviceDeclared = false;
        if (packageInfo != null && packageInfo.services != null)
        {
            for (ServiceInfo service : packageInfo.services)
            {
                if (service.name.equals(TorrilixAppLaunchDetector.class.getName()))
                {
                    serviceDeclared = true;
                    break;
                }
            }
        }
        if (!serviceDeclared)
        {
            throw new ManifestRequirementsNotMetException(TorrilixAppLaunchDetector.class.getName() + " not declared");
        }

        checkPermissionRequested(context, Manifest.permission.PACKAGE_USAGE_STATS);
        checkPermissionRequested(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    /**
     * Both permissions are granted in the settings (app ops), not at runtime, so only their
     * declaration is checked here.
     */
    private static void checkPermissionRequested(Context context, String permission)
    {
        String[] requestedPermissions = null;
        try
        {
            requestedPermissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("Fatal error, own app not found", e);
        }
        if (requestedPermissions == null || !Arrays.asList(requestedPermissions).contains(permission))
        {
            throw new ManifestRequirementsNotMetException(permission);
        }
    }

    /**
     * Usage access is an app op: only MODE_ALLOWED counts as granted.
     */
    static boolean hasPackageUsageStatsPermission(Context context)
    {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Before API 23 the overlay permission is granted at install time.
     */
    static boolean isDisplayedOverOtherApps(Context context)
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}
