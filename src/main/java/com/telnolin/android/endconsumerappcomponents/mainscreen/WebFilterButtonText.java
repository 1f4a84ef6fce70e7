/*
 * Builds a two-line web filter button text. Both lines switch together on one flag, which needs
 * the user's web filtering wish and a license allowing all features. Any other allowed-features
 * value shows the disabled texts.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.ikaruslicensing.AllowedFeatures;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;

public final class WebFilterButtonText
{
	private WebFilterButtonText()
	{

	}

	public static String get(Context context)
	{
		boolean isParentalControlEnabled = MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.get() && EndConsumerAccessChecker.getInstance().getAllowedFeatures() == AllowedFeatures.ALL;
		// The two lines are always joined with a newline.
		String webFilter = context.getString(isParentalControlEnabled ? R.string.main_screen_web_filter_line1_enabled : R.string.main_screen_web_filter_line1_disabled) + "\n" +
				context.getString(isParentalControlEnabled ? R.string.main_screen_web_filter_line2_enabled : R.string.main_screen_web_filter_line2_disabled);

		return webFilter;
	}
}
