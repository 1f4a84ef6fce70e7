/*
 * Wraps DevicePolicyManager for one admin component built from TorrilixAdminReceiver: it checks,
 * requests and removes admin status and wipes the device. The singleton caches the admin status in
 * a nullable Boolean. isActive asks the system only while that cache is null, and after that it
 * returns the cache until setActive replaces it. The activate overloads send an
 * ACTION_ADD_DEVICE_ADMIN intent naming the component; the Activity overloads deliver the outcome
 * to that activity under the given request code. deactivate and wipeData act at once, without
 * touching the cache.
 */
package com.telnolin.android.internal.theftprotection;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.TorrilixAdminReceiver;

/**
 * Simple accessor to the android DevicePolicyManager
 */
@ClassEncryption
public final class DeviceAdmin {

	/**
	 * Null means the status has not been read yet. Once it is set, isActive stops asking the
	 * system, so this value goes stale unless setActive is called when the status changes.
	 */
	private Boolean isActive = null;
	
	private static final DeviceAdmin INSTANCE = new DeviceAdmin();
	
	public static DeviceAdmin getInstance() {
		return INSTANCE;
	}
	
	private DeviceAdmin() {}
	
	public void setActive(boolean active) {
		this.isActive = active;
	}
	
	/**
	 * Queries the platform for the component's current admin state and stores it through
	 * setActive, so the cache is never null afterwards.
	 */
	private void readDeviceAdminStatus(Context context) {
		ComponentName deviceAdmin = new ComponentName(context, TorrilixAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		setActive(dpm.isAdminActive(deviceAdmin));
	}
	
	/**
	 * Finds out whether the app is registered as device admin.
	 * The query is performed only when first called, later the status
	 * is updated through setActive.
	 */
	public boolean isActive(Context context) {
		if (isActive == null) {
			readDeviceAdminStatus(context);
		}
		// Auto-unboxing cannot fail here, because readDeviceAdminStatus has just assigned a
		// non-null value whenever the cache was empty.
		return isActive;
	}
	
	public static void deactivate(Context context) {
		ComponentName deviceAdmin = new ComponentName(context, TorrilixAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		dpm.removeActiveAdmin(deviceAdmin);
	}
	
	/**
	 * Uses startActivity, so no result comes back to the caller; use an Activity overload to learn
	 * whether the user accepted.
	 */
	public static void activate(Context context) {
		ComponentName deviceAdmin = new ComponentName(context, TorrilixAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		context.startActivity(intent);
		Log.i("Started activity for result");
	}
	
	public static void activate(Activity activity, int requestCode) {
		ComponentName deviceAdmin = new ComponentName(activity, TorrilixAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		activity.startActivityForResult(intent, requestCode);
		Log.i("Started activity for result");
	}
	
	public static void activate(Activity activity, int requestCode, String addExplanation) {
		ComponentName deviceAdmin = new ComponentName(activity, TorrilixAdminReceiver.class);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, addExplanation);
		activity.startActivityForResult(intent, requestCode);
		Log.i("Started activity for result");
	}
	
	public static void wipeData(Context context) throws SecurityException {
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Flags of 0 request a plain wipe with no extra options. The platform throws
		// SecurityException if this app is not an active admin allowed to wipe.
		dpm.wipeData(0);
	}
}
