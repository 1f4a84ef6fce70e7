/*
 * Puts the system Settings app on the block list by resolving which package answers the generic
 * Settings intent.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.telnolin.android.appblocking.TorrilixAppBlocker;

import java.util.Arrays;
import java.util.List;

class LockApp {

    static void lockSettingsApp(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> activityList = manager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        // Takes the first default-matching activity and passes its package as a one-element list.
        // When nothing resolves, nothing is blocked.
        if (activityList != null && activityList.size() > 0)
            TorrilixAppBlocker.setAppsToBeBlocked(Arrays.asList(activityList.get(0).activityInfo.packageName));
    }
}
