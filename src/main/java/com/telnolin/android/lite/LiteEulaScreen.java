/*
 * Supplies the EULA layout id to its base fragment, then fills that layout's text view with the
 * license text and sets the screen title.
 */
package com.telnolin.android.lite;

import android.widget.TextView;

import com.telnolin.android.endconsumergui.mainscreen.TorrilixFragment;

import unnamed.R;

/**
 * Screen showing the EULA to the user.
 */
public final class LiteEulaScreen extends TorrilixFragment
{

	@Override
	protected final int getLayoutId()
	{
		return R.torrilix_eula_screen;
	}

	@Override
	protected final void setupViews()
	{
		TextView eulaTextView = (TextView) findViewById(R.textViewEula);
		// Enforced only when assertions are enabled.
		assert eulaTextView != null : "TextView cannot be null";
		
		eulaTextView.setText(R.eula);
		
		setScreenTitle(getString(R.menu_license));
	}

}
