package com.telnolin.android.internal.theftprotection;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.theftprotection.TorrilixAdminReceiver;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * Checks that the manifest declares TorrilixAdminReceiver, guarded by BIND_DEVICE_ADMIN.
 */
public final class AdminReceiverManifestChecker {

	private AdminReceiverManifestChecker() {
	}

	public static void checkManifest(Context context) {
		final PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);
		if (packageInfo != null && packageInfo.receivers != null) {
			for (final ActivityInfo receiver : packageInfo.receivers) {
				if (receiver.name.equals(TorrilixAdminReceiver.class.getName())) {
					if (!Manifest.permission.BIND_DEVICE_ADMIN.equals(receiver.permission)) {
						throw new ManifestRequirementsNotMetException(Manifest.permission.BIND_DEVICE_ADMIN + " for " + receiver.name);
					}
					return;
				}
			}
		}
		throw new ManifestRequirementsNotMetException(TorrilixAdminReceiver.class.getName() + " not declared");
	}
}
