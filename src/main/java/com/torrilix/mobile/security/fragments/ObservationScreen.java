/*
 * Shows a warning for each protection that is switched off and keeps the warnings current. init
 * registers for AppSettings preference changes and draws once, and cleanup unregisters. Every
 * change redraws all warnings through updateWarningTexts.
 */
package com.torrilix.mobile.security.fragments;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.AppSettings;
import unnamed.TelephonyAvailability;

public final class ObservationScreen extends TorrilixFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
	protected final void init()
	{
		AppSettings.getInstance().registerPreferenceListener(this);
		updateWarningTexts();
	}

	@Override
	protected final void cleanup()
	{
		AppSettings.getInstance().unregisterPreferenceListener(this);
	}

	@Override
	protected final int getLayout()
	{
		return R.layout.observation_screen;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Prevents a redraw when no view exists, since each findViewById call in
		// updateWarningTexts depends on the view.
		if (isViewAvailable()) {
			updateWarningTexts();
		}
	}

	private void updateWarningTexts()
	{
		findViewById(R.id.warningAppProtectionDisabled)
			.setVisibility(!AppSettings.getInstance().isAppProtectionEnabled() ? View.VISIBLE : View.GONE); 
		findViewById(R.id.warningSdCardProtectionDisabled)
			.setVisibility(!AppSettings.getInstance().isSdCardProtectionEnabled() ? View.VISIBLE : View.GONE);
		final TextView warningView = ((TextView)findViewById(R.id.warningUssdProtectionDisabled));
		// Without telephony, the USSD setting cannot apply. Its preference is disabled and its
		// warning is always shown, with the text replaced by the telephony-unavailable message.
		if (TelephonyAvailability.isTelephonyAvailable())
		{
			warningView.setVisibility(
					AppSettings.getInstance().isUssdProtectionEnabled()	? View.GONE : View.VISIBLE);
		}
		else
		{
			//make area disabled
			findViewById(R.id.ussdProtectionPreference).setEnabled(false);

			//set infotext
			warningView.setVisibility(View.VISIBLE);
			warningView.setText(getActivity().getString(R.string.disabled_telephony_not_available));			
		}
	}
}
