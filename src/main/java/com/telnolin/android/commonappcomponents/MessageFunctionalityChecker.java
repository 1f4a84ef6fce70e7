package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnolin.android.internal.utils.Log;

import java.util.List;

/**
 * This class checks if the device has an app that can send SMS.
 */
public class MessageFunctionalityChecker {

    private static Boolean hasMessageApp = null;

    protected MessageFunctionalityChecker() {
    }

    /**
     * Computed once per process and cached. Synchronized so the query runs only once.
     */
    public static synchronized boolean hasMessageApp(Context context) {

        if (hasMessageApp == null) {
            // Set before the query so that, if the query throws, later calls return the cached
            // false without retrying.
            hasMessageApp = false;

            // Check if device has message app that can use to send SMS
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            hasMessageApp = !resInfoList.isEmpty();
            Log.i("Device has at least one message app: " + hasMessageApp.toString());
        }

        return hasMessageApp;
    }
}
