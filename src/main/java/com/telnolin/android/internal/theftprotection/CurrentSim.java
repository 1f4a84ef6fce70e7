package com.telnolin.android.internal.theftprotection;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.utils.Log;

import java.util.List;

/**
 * Helper class for getting and setting the current SIM id
 */
public final class CurrentSim {

	/**
	 * Sets the current SIM ID to preferences
	 *
	 * @param context
	 * @param simId
	 */
	public static void set(Context context, String simId) {
		// A null context is skipped without error, so the ID is not stored and only the log line
		// shows the attempt.
		Log.i("Setting new SIM id: " + simId);
		if (context != null) {
			SimChangePreferenceKeys.PREVIOUS_SIM_CARD_ID.set(context, simId);
		}
	}

	/**
	 *
	 * @param context
	 * @return if SIM card not found, an empty string is returned.
	 */
	public static String get(Context context) {
		int sdkVersion = Build.VERSION.SDK_INT;
		// Up to API 28 the subscriber ID identifies the SIM. On later versions the ICCID of the
		// first active subscription is used, so stored IDs from the two paths do not match each
		// other.
		if (sdkVersion <= 28) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getSubscriberId() != null ? telephonyManager.getSubscriberId() : "";
		} else {
			SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
			// String.valueOf turns a null ICCID into the text "null", not an empty string.
			return subscriptionInfoList != null && !subscriptionInfoList.isEmpty() ? String.valueOf(subscriptionInfoList.get(0).getIccId()) : "";
		}
	}
}
