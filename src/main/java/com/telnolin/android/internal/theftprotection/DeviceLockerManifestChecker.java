/*
 * Checks that the app holds DISABLE_KEYGUARD and WAKE_LOCK, then runs
 * AdminReceiverManifestChecker. The first missing permission ends the check with
 * ManifestRequirementsNotMetException naming it.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

public final class DeviceLockerManifestChecker {

	private DeviceLockerManifestChecker() {
	}

	private static void checkPermission(Context context, String permission) {

		if (!TorrilixPermissionChecker.hasOwnAppPermission(context, permission)) {
			throw new ManifestRequirementsNotMetException(permission);
		}

	}

	/**
	 * Permissions are checked before the admin receiver, so a missing permission is reported ahead
	 * of any receiver problem.
	 */
	public static void checkManifest(Context context) {

		checkPermission(context, android.Manifest.permission.DISABLE_KEYGUARD);
		checkPermission(context, android.Manifest.permission.WAKE_LOCK);

		AdminReceiverManifestChecker.checkManifest(context);
	}

}
