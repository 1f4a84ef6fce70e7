/*
 * Derives a licensing identifier for the device from its device id and the ANDROID_ID setting, and
 * wraps it into a placeholder email address. getPseudoEmailAsOneElementSet calls getDeviceUid,
 * which hashes a UUID that getDeviceUuid builds from two string hashes. doGetDeviceId supplies one
 * of those strings and falls back to PSEUDO_DEVICE_ID when reading fails. Every lookup uses the
 * application context from TorrilixApplication.
 */
package com.telnolin.android.commonappcomponents;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class LicensingIdentifiers
{
	/** Returned when no device id can be read. */
	public static final String PSEUDO_DEVICE_ID = "000000000000000";

	public static Set<String> getPseudoEmailAsOneElementSet(Context context)
	{
		// pseudo mail built from the device uid

		Set<String> emails = new HashSet<String>();
		emails.add(getDeviceUid() + "@noemail.example");

		return emails;
	}

	/**
	 * Without the READ_PHONE_STATE permission it returns the placeholder, and that holds for both
	 * branches. Up to API 28 it reads the telephony device id; above that it uses ANDROID_ID
	 * reversed character by character. A null result or any exception also yields the placeholder.
	 */
	private static String doGetDeviceId()
	{
	    int permissionCheck = ContextCompat.checkSelfPermission(TorrilixApplication.getContext(), Manifest.permission.READ_PHONE_STATE);
	    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
	    	String deviceId = PSEUDO_DEVICE_ID;
	    	try {
	    		if (Build.VERSION.SDK_INT <= 28 ) {
		        	deviceId = ((TelephonyManager)TorrilixApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	    		} else {
	    			deviceId = new StringBuffer(Settings.Secure.getString(TorrilixApplication.getContext().getContentResolver(),
							Settings.Secure.ANDROID_ID)).reverse().toString();
	    		}
		        Log.i("Telephony manager reporting device id " + deviceId);
		        if (deviceId == null) {
		        	deviceId = PSEUDO_DEVICE_ID;
		        }
	    	}
	    	catch (Exception ex) {
	    		Log.e("doGetDeviceId failed", ex);
	    		deviceId = PSEUDO_DEVICE_ID;
	    	}

	    	return deviceId;

	    } else {
	    	Log.w("Could not read device ID (missing READ_PHONE_STATE permission)!");
	    	return PSEUDO_DEVICE_ID;
	    }
	}

	private static UUID getDeviceUuid()
	{
		String deviceId = doGetDeviceId();

		String androidId = Settings.Secure.getString(TorrilixApplication.getContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// ANDROID_ID's hash becomes the high 64 bits and the device id's hash the low 64 bits,
		// each sign-extended from int.
		return new UUID(androidId.hashCode(), deviceId.hashCode());
	}

	public static String getDeviceUid()
	{
		// The decimal form of the UUID's int hash, which may start with a minus sign.
		return String.valueOf(getDeviceUuid().hashCode());
	}
}
