/*
 * Gates network attempts on the user's Wi-Fi-only preference in UpdatesStorage: without the
 * preference any network is allowed, and with it only a connected Wi-Fi network.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;

/**
 * Checks whether a connection attempt is allowed, taking the user's Wi-Fi-only update setting into account.
 */
public final class WifiConnectionChecker {

    private WifiConnectionChecker() {
    }

    public static boolean isConnectionAttemptAllowed(Context context) {
        if (!UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.get()) {
            return true;
        }

        // getNetworkInfo returns null when the device has no Wi-Fi, which then counts as not
        // allowed.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return info != null && info.isConnected();
    }
}
