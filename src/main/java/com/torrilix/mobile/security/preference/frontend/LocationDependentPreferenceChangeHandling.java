package com.torrilix.mobile.security.preference.frontend;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;

import unnamed.ChangeHandling;
import unnamed.Logger;

/**
 * Change handling for preferences which require the gps and network location providers to be enabled. After clicking on the preference, the user can decide
 * if he wants to get to the right system settings directly or cancel the operation.
 * 
 * 
 */
public final class LocationDependentPreferenceChangeHandling extends ChangeHandling {

	/**
	 * Kept so handleDialogResult can tell which dialog a click came from; each is cleared once
	 * handled.
	 */
	private DialogInterface errorDialog;
	private DialogInterface infoDialog;

	@Override
	protected boolean doHandleChange(TorrilixPreference aPref) {
		// Only enabling is checked, and both the GPS and network providers must be on. Without a
		// LocationManager the providers count as enabled.
		if (aPref.getBooleanValue()) {
			LocationManager locMngr = (LocationManager) TorrilixApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			boolean providersAreEnabled = true;
			if (locMngr != null) {
				providersAreEnabled = locMngr.isProviderEnabled(LocationManager.GPS_PROVIDER) && locMngr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
			if (!providersAreEnabled) {
				showInfoDialog(aPref);
			}
		}
		// Always true, so the enabled value is kept even while the info dialog is open.
		return true;
	}

	@Override
	protected String getName() {
		return LocationDependentPreferenceChangeHandling.class.getSimpleName();
	}

	private void finishSuccessfully(TorrilixPreference aPref) {
		aPref.forceValue(true);
	}

	@Override
	protected void doHandleLocateDialogResult(TorrilixPreference aPref, String aRecipientId) {
		// Results addressed to another preference key are ignored.
		if (aPref.getKey().equals(aRecipientId)) {
			if (Logger.isLocationAvailable()) {
				finishSuccessfully(aPref);
			} else {
				showErrorDialog(aPref);
			}
		}
	}

	private void showErrorDialog(TorrilixPreference aPref) {
		// The value is reset to false before asking; Yes reopens the info dialog.
		aPref.forceValue(false);
		errorDialog = aPref.showYesNoDialog(
				aPref.getContext().getString(R.string.home_screen_dependent_preference_change_yes_no),
				aPref.getContext().getString(R.string.prefs_remote_location_box_title));
	}

	private void handleErrorDialogResult(TorrilixPreference aPref, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			showInfoDialog(aPref);
		}
	}

	@Override
	protected void handleDialogResult(DialogInterface dialog, TorrilixPreference aPref, int aWhich) {
		// The info dialog has only OK, so any click on it opens the location settings.
		if (dialog == infoDialog) {
			infoDialog = null;
			handleInfoDialog(aPref);
		} else if (dialog == errorDialog) {
			errorDialog = null;
			handleErrorDialogResult(aPref, aWhich);
		}
	}

	/**
	 * Invokes the Android location settings.
	 * 
	 * @param aPref
	 *            view object.
	 */
	private void handleInfoDialog(TorrilixPreference aPref) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // from non-Activity context
		aPref.getContext().startActivity(intent);
	}
	
	/**
	 * Shows the info dialog.
	 * @param aPref
	 * 		Preference view object.
	 */
	private void showInfoDialog(TorrilixPreference aPref) {
		infoDialog = aPref.showOkDialog(
				aPref.getContext().getString(R.string.prefs_remote_location_box_message),
				aPref.getContext().getString(R.string.prefs_remote_location_box_title));
	}

}
