package com.telnolin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the installed apps through the PackageManager.
 */
public final class TorrilixInstalledAppsRetriever {

	private TorrilixInstalledAppsRetriever() {
	}

	/**
	 * Package names of all installed apps.
	 */
	public static Set<String> retrieveInstalledApps(Context context) {
		Set<String> packageNames = new HashSet<String>();
		for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
			packageNames.add(info.packageName);
		}
		return packageNames;
	}

	/**
	 * The launcher activities of the installed apps, one entry per activity.
	 */
	public static List<ResolveInfo> retrieveInstalledAppsInfo(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}
}
