/*
 * Picks one of two texts for the security advisor button. The no-warning text appears only when
 * all five checks pass: device lock on, unknown sources off, encryption on, no root and USB
 * debugging off. Any single failing check yields the warnings text.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.SecurityAdvisor;
import com.telnolin.android.endconsumerappcomponents.R;

public final class SecurityAdvisorButtonText
{
	private SecurityAdvisorButtonText()
	{

	}

	public static String get(Context context)
	{
		String warningsText = null;
		if (SecurityAdvisor.isDeviceLockEnabled(context) && !SecurityAdvisor.isInstallationFromUnknownSourcesAllowed(context) && SecurityAdvisor.isDeviceEncryptionEnabled(context) && !FirmwareInformation.isDeviceRooted() && !SecurityAdvisor.isUsbDebuggingEnabled(context))
			warningsText = context.getString(R.string.no_security_advisor_warning);
		else
			warningsText = context.getString(R.string.security_advisor_warnings);
		return warningsText;
	}
}
