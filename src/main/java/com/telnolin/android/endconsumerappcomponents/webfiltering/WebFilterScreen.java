package com.telnolin.android.endconsumerappcomponents.webfiltering;

import android.os.Build;
import android.view.View;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.common.UrlCheckerScreen;

/**
 * The main menu's web-filter screen: the URL checker, and where the web filter runs (below Android
 * 6, or with the URL filter for Android 6 and above) its switch, bound to
 * MalwareDetectionStorage.USER_WANTS_WEB_FILTERING, from which EndConsumerAppFeatureController sets
 * the filtering mode.
 */
public final class WebFilterScreen extends UrlCheckerScreen
{
	@Override
	protected int getLayout()
	{
		return R.layout.web_filter_screen;
	}

	@Override
	protected void init()
	{
		super.init();

		// the main screen labels this screen the URL checker where the filter does not run
		if (TorrilixEndConsumerApplication.hasUrlFilterForAndroid6AndAbove() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			setFragmentTitle(getString(R.string.urlfilter_preference));
		}
		else
		{
			findViewById(R.id.webFilterPreference).setVisibility(View.GONE);
		}
	}
}
