/*
 * Has no logic of its own; it only supplies the web_filter_screen layout to the fragment base
 * class.
 */
package com.torrilix.mobile.security.fragments;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

public final class WebFilterScreen extends TorrilixFragment
{	
	@Override
	protected final int getLayout()
	{
		return R.layout.web_filter_screen;
	}
}
