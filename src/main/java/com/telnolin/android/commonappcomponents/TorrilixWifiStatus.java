/*
 * Reports on the current Wi-Fi connection: its SSID, BSSID and MAC address, and whether the access
 * point's encryption counts as secure. The constructor takes one WifiInfo snapshot, so every
 * getter reflects the connection as it was at construction. Scan results, by contrast, are fetched
 * fresh on each check. The checks find the connected network in the scan list by SSID and BSSID
 * and classify it from its capabilities string.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telnolin.android.internal.utils.Log;

import java.util.List;

public class TorrilixWifiStatus {

    public static final String SECURE = "secure";
    public static final String INSECURE = "insecure";
    private static final String UNDEFINED = "undefined";
    private static final String NO_CONNECTION = "no connection";

    private static final String WPA2 = "WPA2";
    private static final String WPA = "WPA";
    private static final String WEP = "WEP";

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    public TorrilixWifiStatus(Context context) {
        // Uses the application context's WIFI_SERVICE; wifiInfo is never refreshed after this.
        wifiManager = (WifiManager) (context.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        wifiInfo = wifiManager.getConnectionInfo();
    }

	/**
	 * Returns NO_CONNECTION when not connected, SECURE for WPA2 or WPA, and INSECURE for WEP or
	 * open networks. It returns UNDEFINED when no scan entry matches, when scan results are null,
	 * or when access is denied.
	 */
	public String checkWifiConnection() {
        try {
            List<ScanResult> scanResultList = wifiManager.getScanResults();

            final String connectedSSID = getSSID();
            final String connectedBSSID = getBSSID();

            if (getSSID() == null) {
                return NO_CONNECTION;
            }

            if (scanResultList != null) {
                for (ScanResult network : scanResultList) {
                    // WifiInfo.getSSID wraps UTF-8 names in quotes while ScanResult.SSID does not,
                    // so both forms are compared; the BSSID must also match to single out the
                    // exact access point.
                    if ((connectedSSID.equals("\"" + network.SSID + "\"") || connectedSSID.equals(network.SSID)) && connectedBSSID.equals(network.BSSID)) {
                        // WPA2 is tested first because any capabilities string containing WPA2
                        // also contains WPA.
                        if (network.capabilities.contains(WPA2)) {
                            return SECURE;
                        } else if (network.capabilities.contains(WPA)) {
                            return SECURE;
                        } else if (network.capabilities.contains(WEP)) {
                            return INSECURE;
                        } else {
                            return INSECURE;
                        }
                    }
                }
            }
        } catch (SecurityException securityException) {
            // getScanResults can throw SecurityException when the needed permissions are missing;
            // execution then falls through to UNDEFINED.
            Log.e("App does not have permissions to get scan result");
        }

        return UNDEFINED;
	}

	public String getBSSID()
    {
        if (wifiInfo != null) {
            // Only CONNECTED or OBTAINING_IPADDR count as connected; any other state, or a null
            // wifiInfo, gives null, and the same gate applies to getSSID and getMACAdress.
            DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR) {
                return wifiInfo.getBSSID();
            }
        }
		return null;
    }

	public String getSSID()
    {
        if (wifiInfo != null) {
            DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR) {
                return wifiInfo.getSSID();
            }
        }
		return null;
    }

	public String getMACAdress()
    {
        if (wifiInfo != null) {
            DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR) {
                return wifiInfo.getMacAddress();
            }
        }
		return null;
    }

    /**
     * Unlike checkWifiConnection, this returns the encryption label itself: WPA2, WPA or WEP,
     * INSECURE when none is listed, and null when not connected or when no scan entry matches.
     */
    public String getConnectionEncryptionStatus() {
        List<ScanResult> scanResults = wifiManager.getScanResults();

        String ret = null;

        if (wifiInfo != null) {
            DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR) {
                if (scanResults != null) {
                    for (ScanResult network : scanResults) {
                        // Matches the same way as checkWifiConnection, comparing both SSID forms
                        // and the BSSID.
                        if ((getSSID().equals("\"" + network.SSID + "\"") || getSSID().equals(network.SSID)) && getBSSID().equals(network.BSSID)) {
                            if (network.capabilities.contains(WPA2)) {
                                ret = WPA2;
                            } else if (network.capabilities.contains(WPA)) {
                                ret = WPA;
                            } else if (network.capabilities.contains(WEP)) {
                                ret = WEP;
                            } else {
                                ret = INSECURE;
                            }

                            // Stops at the first matching scan entry; WPA2 is tested before WPA
                            // for the same substring reason.
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }
}
