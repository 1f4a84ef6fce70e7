package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.pm.PackageManager;

import com.telnolin.android.internal.utils.Log;

/**
 * The version name of this app as the PackageManager knows it.
 */
public final class AppVersionName
{
    private AppVersionName()
    {
    }

    /**
     * Returns an empty string if the own package cannot be found.
     */
    public static String get(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("Own package not found", e);
            return "";
        }
    }
}
