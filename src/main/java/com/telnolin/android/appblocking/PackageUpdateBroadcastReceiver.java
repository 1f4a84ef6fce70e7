package com.telnolin.android.appblocking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telnolin.android.internal.utils.Log;

public class PackageUpdateBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageState = intent.getAction();
        Log.i("onReceive " + packageState);


        if (packageState.equals(Intent.ACTION_PACKAGE_ADDED))
            addNewInstalledAppIntoDB(context, intent);
        else if(packageState.equals(Intent.ACTION_PACKAGE_REMOVED))
            onAppRemoved(intent, hasReplacingFlag(intent));
    }

    private static boolean hasReplacingFlag(Intent intent)
    {
        return intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
    }

    private void addNewInstalledAppIntoDB(Context context, Intent intent)
    {
        if(intent.getData() != null)
        {
            String packageName = intent.getData().toString();

            try
            {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(
                        packageName.replace("package:",""), 0);
                TorrilixAppBlocker.getAppLockDatabaseClient().initializeApp(context,applicationInfo);
            } catch(PackageManager.NameNotFoundException e)
            {
                Log.e("cannot update db" + e);
            }
        }
    }

    private void onAppRemoved(Intent intent, boolean isReplacing)
    {
        if (isReplacing)
            Log.i("Package is being replaced");
        else
        {
            try
            {
                String packageName = intent.getData().toString().replace("package:","");
                TorrilixAppBlocker.getAppLockDatabaseClient().removeFromDB(packageName);
            } catch (Exception e)
            {
                Log.e("can not remove the app from app lock database " + e);
            }
        }
    }
}
