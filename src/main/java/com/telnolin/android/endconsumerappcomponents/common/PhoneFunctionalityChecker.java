/*
 * Decides whether the device can both dial and send messages, combining the inherited message-app
 * check with its own dial-app check. hasDialApp asks the package manager which activities handle a
 * dial intent with an empty tel: URI. It skips a fixed list of activities by exact class name and
 * caches the answer in a static Boolean. The method is synchronized, so concurrent first calls do
 * a single lookup. The cache is never reset, so apps installed or removed after the first call are
 * not reflected.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnolin.android.commonappcomponents.MessageFunctionalityChecker;
import com.telnolin.android.endconsumerappcomponents.ussd.StandardUssdActivity;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

public final class PhoneFunctionalityChecker extends MessageFunctionalityChecker {
    
    private PhoneFunctionalityChecker() {
    }
    public static boolean hasDialAndMessaging(Context context) {
        // Messaging is checked first; hasDialApp is queried only when a message app exists.
        return hasMessageApp(context) && hasDialApp(context);
    }
    
    /**
     * Null means not yet computed; after the first hasDialApp call it holds the result for the
     * rest of the process.
     */
    private static Boolean hasDialApp = null;
    
    public synchronized static boolean hasDialApp(Context context) {
        if (hasDialApp == null) {
            // Starts as false, so a device with no matches, or where every match is skipped,
            // reports no dial app.
            hasDialApp = false; //default
            List<String> nonDialAppActivitiesToRemove = new ArrayList<String>();
            // Matching is by exact activity class name, so only this contacts activity is
            // excluded.
            nonDialAppActivitiesToRemove.add("com.android.contacts.activities.NonPhoneActivity");
            //this app's own USSD activity answers dial intents,
            //so it must not be counted as a dial app.
            nonDialAppActivitiesToRemove.add(StandardUssdActivity.class.getCanonicalName());
            
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));
            PackageManager packageManager = context.getPackageManager();
            // With flags 0 the query is not limited to activities in the default category.
            List<ResolveInfo> dialActivities = packageManager.queryIntentActivities(intent, 0);
            for (ResolveInfo dialActivity : dialActivities) {
                boolean isValidDialActivity = true;
                for (String activityToRemove : nonDialAppActivitiesToRemove) {
                    // Example: if the only matches are NonPhoneActivity and this app's USSD
                    // activity, both are rejected and the result stays false.
                    if (dialActivity.activityInfo.name.equals(activityToRemove)) {
                        isValidDialActivity = false;
                    }
                }
                if (isValidDialActivity) {
                    Log.i("Device has at least one dial app");
                    hasDialApp = true;
                    // One valid dial activity is enough, so the scan stops at the first one.
                    break;
                }
            }
            if (!hasDialApp) {
                Log.i("Device does not have any dial app");
            }
        }
        return hasDialApp;
    }
    
}
