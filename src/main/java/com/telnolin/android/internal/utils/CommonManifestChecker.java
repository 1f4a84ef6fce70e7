/*
 * Reads the app's own PackageInfo, including its activities, receivers, services and disabled
 * components, and tests whether the manifest names a custom application class.
 */
package com.telnolin.android.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class CommonManifestChecker {

	private CommonManifestChecker() {
	}
	
	/**
	 * Returns null when the lookup fails. Callers must check for that before calling
	 * hasApplicationSubclass, which dereferences its argument.
	 */
	public static PackageInfo getOwnPackageInfo(Context context) {
		PackageInfo packageInfo;
		try {
			// GET_DISABLED_COMPONENTS keeps disabled components in the lists, so checks see every
			// declared component and not only the enabled ones.
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(),
					PackageManager.GET_ACTIVITIES
							| PackageManager.GET_RECEIVERS
							| PackageManager.GET_SERVICES
							| PackageManager.GET_DISABLED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Fatal error, own app not found", e);
			return null;
		}

		return packageInfo;
	}

	public static boolean hasApplicationSubclass(PackageInfo ownPackageInfo) {
		// True when the manifest declares a custom application class.
		return ownPackageInfo.applicationInfo != null
				&& ownPackageInfo.applicationInfo.className != null;
	}

}
