/*
 * Shows the theft protection settings and locks them until a password exists. init wires the
 * password buttons and enables the controls from the stored password state. It then disables
 * remote features the device cannot support and registers for preference changes. Each change
 * re-applies the password state through enableElements, and cleanup removes only the preference
 * listener.
 */
package com.torrilix.mobile.security.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.fragments.buylater.CreatePasswordLaterScreen;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.preference.frontend.TorrilixCheckBoxPreference;

import unnamed.AppSettings;
import unnamed.ChangePasswordListener;
import unnamed.CreatePasswordListener;
import unnamed.DeviceTypeChecker;
import unnamed.Logger;
import unnamed.PasswordListener;
import unnamed.TelephonyAvailability;

public final class TheftProtectionScreen extends TorrilixFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PasswordListener
{

	@Override
	protected final int getLayout()
	{
		return R.layout.theft_protection_screen;
	}

	@Override
	protected final void init()
	{
		final Activity activity = getActivity();
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Logger.registerPasswordListener(this);
		
		final Button changePasswordButton = (Button) findViewById(R.id.buttonChangePassword);
		changePasswordButton.setOnClickListener(new ChangePasswordListener(this));

		// Controls are enabled, and the password notice hidden, exactly when
		// getPasswordState().isSet() is true.
		enableElements(AppSettings.getInstance().getPasswordState().isSet());

		final Button createPasswordButton = (Button) findViewById(R.id.createPasswordButton);
		assert createPasswordButton != null;
		createPasswordButton.setOnClickListener(new CreatePasswordListener(this));

		// Runs after enableElements, so for the initial state these disables are applied last.
		setDeviceDependentAttributes();

		// Registered once the views are set up; cleanup unregisters it.
		AppSettings.getInstance().registerPreferenceListener(this);
	}

	private void setDeviceDependentAttributes()
	{
		// When remote features are unavailable, each of the four remote items is disabled and its
		// notice view is made visible. When they are available, nothing here changes and the
		// layout's defaults stay.
		if (!TelephonyAvailability.isRemoteFeaturesAvailable())
		{
			findViewById(R.id.remoteAlarm).setEnabled(false);
			findViewById(R.id.disabledAlarm).setVisibility(View.VISIBLE);

			findViewById(R.id.remoteLock).setEnabled(false);
			findViewById(R.id.disabledLock).setVisibility(View.VISIBLE);

			findViewById(R.id.remoteTrack).setEnabled(false);
			findViewById(R.id.disabledTrack).setVisibility(View.VISIBLE);

			findViewById(R.id.remoteWipe).setEnabled(false);
			findViewById(R.id.disabledWipe).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One switch for the whole screen. true enables the change-password button and every checkbox
	 * preference under layoutMain, and hides the password notice; false does the reverse.
	 */
	private void enableElements(final boolean isEnabled)
	{
		final Button changePasswordButton = (Button) findViewById(R.id.buttonChangePassword);
		changePasswordButton.setEnabled(isEnabled);

		enableCheckBoxes((ViewGroup) findViewById(R.id.layoutMain), isEnabled);
		showPasswordNeeded(!isEnabled);	
	}

	private void showPasswordNeeded(final boolean isVisible)
	{
		final View passwordNeeded = findViewById(R.id.passwordNeeded);
		assert passwordNeeded != null;
		passwordNeeded.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Recursive walk. An TorrilixCheckBoxPreference is toggled as a whole without descending into
	 * it. Children that are not ViewGroups are skipped.
	 */
	private void enableCheckBoxes(final ViewGroup viewGroup, final boolean isEnabled)
	{
		// Example: a layoutMain holding a LinearLayout with two checkbox preferences and a
		// TextView gets both preferences toggled, while the TextView is skipped.
		if (viewGroup instanceof TorrilixCheckBoxPreference) 
		{
			((TorrilixCheckBoxPreference)viewGroup).setEnabled(isEnabled);
		}
		else 
		{
			for (int index = 0; index < viewGroup.getChildCount(); index++)
			{
				final View view = viewGroup.getChildAt(index);
				if (view instanceof ViewGroup)
				{
					enableCheckBoxes((ViewGroup) view, isEnabled);
				}
			}
		}

	}

	public final void onChangePasswordClicked()
	{
		// Tablets show the change-password form inline and toggle it; other devices open
		// ChangePasswordNonXlarge as a separate screen.
		if (DeviceTypeChecker.isTablet()) 
		{
			final ViewGroup changePassword = (ViewGroup) findViewById(R.id.changePassword);
			if (changePassword.getVisibility() == View.GONE)
			{
				changePassword.setVisibility(View.VISIBLE);
			}
			else
			{
				changePassword.setVisibility(View.GONE);
			}	
		}
		else
		{
			loadFragment(ChangePasswordNonXlarge.class);
		}
	}

	public final void onCreatePasswordClicked()
	{
		// Opens the create-password screen and passes this screen's class as the second argument.
		loadFragment(CreatePasswordLaterScreen.class, TheftProtectionScreen.class);
	}

	@Override
	public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
	{
		// Re-reads the password state on every preference change, so creating a password unlocks
		// the controls while the screen is open.
		if (isViewAvailable()) enableElements(AppSettings.getInstance().getPasswordState().isSet());
	}

	@Override
	protected final void cleanup()
	{		
		AppSettings.getInstance().unregisterPreferenceListener(this);
	}
}
