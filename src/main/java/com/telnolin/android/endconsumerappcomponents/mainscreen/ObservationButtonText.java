/*
 * Composes the observation button text from two protection states. Full protection needs both app
 * monitoring and external storage monitoring to be wanted. USSD blocking needs the user's wish
 * plus an activated blocker. The USSD line is added only on devices that have a dial app.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.PhoneFunctionalityChecker;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.ussd.UssdStorage;

public final class ObservationButtonText
{
	private ObservationButtonText()
	{

	}

	public static String get(Context context)
	{
		boolean useFullProtection = MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get() && MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get();
		boolean useUssdBlocking = UssdStorage.USER_WANTS_USSD_PROTECTION.get() && UssdBlockEnabler.isActivated();

		String observationLine1 = context.getString(useFullProtection ? R.string.main_screen_observation_line1_enabled : R.string.main_screen_observation_line1_disabled);
		String observationLine2 = context.getString(useUssdBlocking ? R.string.main_screen_observation_line2_enabled : R.string.main_screen_observation_line2_disabled);

		String observationString = null;
		if (PhoneFunctionalityChecker.hasDialApp(context))
			observationString = observationLine1 + "\n" + observationLine2;
		else
			observationString = observationLine1;
		return observationString;
	}
}
