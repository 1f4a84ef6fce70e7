/*
 * Builds the update-description URL for a named file: the name is formatted into a fixed base
 * address, then every registered query parameter is appended as key=value in sorted key order. The
 * two standard parameters, A and B, come from native methods and fall back to empty strings.
 * Before producing A, the device identifier and Android ID are recorded once, provided the
 * READ_PHONE_STATE permission is granted. Retrievers added through addUrlParameter run on every
 * get call. Shared state is guarded by the class lock.
 */
package com.telnolin.android.internal.utils.updating;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.AndroidIdSetter;
import com.telnolin.android.internal.utils.DeviceIdSetter;
import com.telnolin.android.internal.utils.Imei;
import com.telnolin.android.internal.utils.Log;

import java.util.Map;
import java.util.TreeMap;

@ClassEncryption
public final class MainFileUrl {
	public static abstract class UrlParameterRetriever {
		/**
		 * assertUrlEncode has an empty body, so values are appended exactly as the retriever
		 * returns them.
		 */
		private String retrieveUrlParameter(Context context) {
			String urlParameter = doRetrieveUrlParameter(context);
			assertUrlEncode(urlParameter);
			return urlParameter;
		}

		protected abstract String doRetrieveUrlParameter(Context context);
	}

	@StringEncryption
	private static final String INITIAL_URL = "https://updates.vendor.example/cgi-bin/%s.pl?";
	/**
	 * A TreeMap iterates keys in natural string order, so keys "A", "B", "C" produce
	 * "A=...&B=...&C=..."; putting an existing key replaces its retriever.
	 */
	private static final Map<String, UrlParameterRetriever> URL_PARAMETERS = new TreeMap<String, UrlParameterRetriever>();
	private static boolean areStandardParametersAdded = false;

	/**
	 * Stays false while the permission is missing, so each later call tries again.
	 */
	private static boolean isDeviceIdSet = false;

	private MainFileUrl() {

	}

	private static void assertUrlEncode(String parameter) {
	}

	private static String getUpdateUrlParameterA(Context context) {
		setUniqueDeviceIdOnce(context);
		String param = getUpdateUrlParameterAImpl();

		// Fall back to an empty parameter instead of null
		if (param == null) {
			param = "";
			Log.w("Returning empty update parameter A");
		}

		return param;
	}

	private static String getUpdateUrlParameterB() {
		String param = getUpdateUrlParameterBImpl();

		// Fall back to an empty parameter instead of null
		if (param == null) {
			param = "";
			Log.w("Returning empty update parameter B");
		}

		return param;
	}

	private native static String getUpdateUrlParameterAImpl();

	private native static String getUpdateUrlParameterBImpl();

	private static synchronized void setUniqueDeviceIdOnce(Context context) {
		if (isDeviceIdSet) {
			return;
		}

		// Without the permission the identifiers are not set, and parameter A is still requested.
		if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		DeviceIdSetter.set(Imei.get(context));
		AndroidIdSetter.set(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

		isDeviceIdSet = true;
	}

	private static int getAppVersionCode(Context context) {
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Could not retrieve app version code", e);
			// A missing entry for the app's own package is turned into an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	private static synchronized void addStandardParameters() {
		// Runs once. A retriever added for "A" or "B" before the first get is replaced by the
		// standard one, while one added afterwards replaces the standard one.
		if (!areStandardParametersAdded) {
			URL_PARAMETERS.put("A", new UrlParameterRetriever() {
				@Override
				protected String doRetrieveUrlParameter(Context context) {
					return MainFileUrl.getUpdateUrlParameterA(context);
				}
			});

			URL_PARAMETERS.put("B", new UrlParameterRetriever() {
				@Override
				protected String doRetrieveUrlParameter(Context context) {
					return MainFileUrl.getUpdateUrlParameterB();
				}
			});
		}

		areStandardParametersAdded = true;
	}

	/**
	 * Example: file name "main" with A returning "x" and B returning "" gives the formatted base
	 * followed by "A=x&B=".
	 */
	public static synchronized String get(Context context, String fileName) {
		addStandardParameters();
		assertUrlEncode(fileName);
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(INITIAL_URL, fileName));

		boolean isFirstElement = true;

		for (Map.Entry<String, UrlParameterRetriever> entry : URL_PARAMETERS.entrySet()) {
			sb.append(isFirstElement ? "" : "&");
			sb.append(entry.getKey()).append("=").append(entry.getValue().retrieveUrlParameter(context));

			isFirstElement = false;
		}

		return sb.toString();
	}

	public static synchronized void addUrlParameter(String key, UrlParameterRetriever value) {
		URL_PARAMETERS.put(key, value);
	}
}
