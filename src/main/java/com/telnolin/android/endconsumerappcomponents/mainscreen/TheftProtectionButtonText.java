/*
 * Builds the theft protection button text from up to two lines. The first line, shown only when
 * the application has full theft protection, rates how many of the four remote features are
 * active. The second line always reports whether SIM change detection is enabled.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixSimChangeDetector;

public final class TheftProtectionButtonText
{
	// Prevent instantiation
	private TheftProtectionButtonText()
	{

	}

	/**
	 * Lock, alarm and wipe count only when wanted and the app is a device administrator, while
	 * tracking counts when wanted alone. For example, lock and track wanted without admin rights
	 * gives 1.
	 */
	private static int getRemoteSettingsEnabledCount(Context context)
	{
		int remoteSettingsEnabledCount = 0;
		if (TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get() && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context))
			remoteSettingsEnabledCount++;
		if (TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get() && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context))
			remoteSettingsEnabledCount++;
		if (TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get() && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context))
			remoteSettingsEnabledCount++;
		if (TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get())
			remoteSettingsEnabledCount++;
		return remoteSettingsEnabledCount;
	}

	/**
	 * Equals the number of checks in getRemoteSettingsEnabledCount, so a count of 4 means every
	 * remote feature is active.
	 */
	private static final int MAX_NUM_REMOTE_CONTROL_FEATURES = 4;

	private static String getTheftProtectionFirstLine(Context context)
	{
		String theftProtectionFirstLine;

		int remoteSettingsEnabledCount = getRemoteSettingsEnabledCount(context);
		if (remoteSettingsEnabledCount == 0)
			theftProtectionFirstLine = context.getString(R.string.main_menu_remotecontrol_deactivated);
		else if (remoteSettingsEnabledCount < MAX_NUM_REMOTE_CONTROL_FEATURES)
			theftProtectionFirstLine = context.getString(R.string.main_menu_remotecontrol_partially_active);
		else
			theftProtectionFirstLine = context.getString(R.string.main_menu_remotecontrol_activated);
		return theftProtectionFirstLine;
	}

	private static String getTheftProtectionSecondLine(Context context)
	{
		return context.getString(TorrilixSimChangeDetector.isEnabled() ? R.string.main_screen_theft_protection_sim_enabled : R.string.main_screen_theft_protection_sim_disabled);
	}

	public static String get(Context context)
	{
		String theftProtectionFirstLine = TorrilixApplication.hasFullTheftProtection() ? getTheftProtectionFirstLine(context) : "";
		String theftProtectionSecondLine = getTheftProtectionSecondLine(context);
		// When the first line is empty, as it is without full theft protection, the result is the
		// SIM line alone, with no leading newline.
		return !theftProtectionFirstLine.isEmpty() ? theftProtectionFirstLine + "\n" + theftProtectionSecondLine : theftProtectionSecondLine;
	}
}
