/*
 * Returns a warning text when at least one app falls in the rating range between the context's
 * safe threshold and 1.0, and an empty string otherwise.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.privacycontrol.TorrilixPrivacyRatingThresholds;

public final class PrivacyControlButtonText
{
	private PrivacyControlButtonText()
	{

	}

	public static String get(Context context)
	{
		String warningsText = "";
		if (PrivacyControlManager.getAppCountInRatingRange(TorrilixPrivacyRatingThresholds.getSafe(context), 1.0) > 0)
			warningsText = context.getString(R.string.privacy_control_apps_with_warning);
		return warningsText;
	}
}
