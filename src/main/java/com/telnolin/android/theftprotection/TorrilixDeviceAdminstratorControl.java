/*
 * Public entry points for checking, granting and revoking the app's device-administrator status.
 * Each rejects a null context or activity with a NullPointerException and delegates to
 * DeviceAdmin. Every activation overload runs AdminReceiverManifestChecker.checkManifest before
 * calling DeviceAdmin.activate; deactivation and the status query skip that check.
 */
package com.telnolin.android.theftprotection;

import android.app.Activity;
import android.content.Context;

import com.telnolin.android.internal.theftprotection.AdminReceiverManifestChecker;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;

public final class TorrilixDeviceAdminstratorControl {

	private TorrilixDeviceAdminstratorControl() {}
	
	public static boolean isAppDeviceAdministrator(final Context context) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		return DeviceAdmin.getInstance().isActive(context);
	}

	public static void removeAppAsDeviceAdministrator(final Context context) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		DeviceAdmin.deactivate(context);
	}
	
	public static void setAppAsDeviceAdministrator(final Context context) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		AdminReceiverManifestChecker.checkManifest(context);
		DeviceAdmin.activate(context);
	}

	/**
	 * Passes resultCode through to DeviceAdmin.activate; the next overload also passes a
	 * description.
	 */
	public static void setAppAsDeviceAdministrator(final Activity activity, final int resultCode) {
		if (activity == null) { throw new NullPointerException("activity cannot be null"); }
		AdminReceiverManifestChecker.checkManifest(activity);
		DeviceAdmin.activate(activity, resultCode);
	}
	
	public static void setAppAsDeviceAdministrator(final Activity activity, final int resultCode, final String description) {
		if (activity == null) { throw new NullPointerException("activity cannot be null"); }
		AdminReceiverManifestChecker.checkManifest(activity);
		DeviceAdmin.activate(activity, resultCode, description);
	}
}
