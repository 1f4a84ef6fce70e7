/*
 * Enabling the USSD preference depends on this app being the default messenger according to
 * SystemStatusProvider. Disabling it suspends monitoring. Enabling it while already default
 * resumes monitoring. Otherwise the value is forced back to false, monitoring is suspended, the
 * initialization check is paused and one of two OK dialogs is shown. The three dialog fields tell
 * which dialog a click belongs to: the info dialog leads to the system dialog, the other-app
 * dialog opens the application settings, and the error dialog offers another try.
 */
package com.torrilix.mobile.security.preference.frontend;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;

import unnamed.ChangeHandling;
import unnamed.Logger;
import unnamed.SystemStatus;
import unnamed.SystemStatusProvider;

/**
 * Change handling for the ussd preferences. In case Torrilix is not the default messenger, a dialog will tell the user what to do.
 */
public final class UssdPreferenceChangeHandling extends ChangeHandling {

	private DialogInterface errorDialog = null;
	private DialogInterface infoDialog;
	private DialogInterface otherAppDialog;

	@Override
	protected boolean doHandleChange(TorrilixPreference aPref) {
		boolean result = true;
		boolean willEnable = aPref.getBooleanValue();
		SystemStatus currentStatus = SystemStatusProvider.getStatus();
		Logger.debug("USSD: user wants to enable: " + ((Boolean) willEnable).toString() + ". SystemState: " + currentStatus.toString());
		if (!willEnable) {
			SystemStatusProvider.setMonitoringSuspended(true);
		} else {
			if (currentStatus.equals(SystemStatus.TORRILIX_IS_DEFAULT)) {
				SystemStatusProvider.setMonitoringSuspended(false);
			} else {
				// Torrilix is not the default messenger
				aPref.forceValue(false);
				if (currentStatus.equals(SystemStatus.OTHER_APP_IS_DEFAULT)) {
					showOtherAppDefaultDialog(aPref, currentStatus.getProductName());
				} else {
					showInformationDialog(aPref);
				}
				SystemStatusProvider.setMonitoringSuspended(true);
				// While paused, UssdPreferenceInitialization skips its whole check. The success
				// path, the other-app dialog and declining the error dialog release the pause
				// again.
				UssdPreferenceInitialization.temporarilyDisable(true);
				// False reports the change as not done. The stored value has already been forced
				// to false above.
				result = false;
			}
		}
		return result;
	}

	/**
	 * Shows the information dialog; confirming it invokes the system dialog.
	 * 
	 * @param aPref
	 *            Current preference object.
	 */
	private void showInformationDialog(TorrilixPreference aPref) {
		String title = aPref.getContext().getString(R.string.ussd_title);
		String message = aPref.getContext().getString(R.string.ussd_preference_change_information_body);
		Logger.debug("USSD: showing dialog: " + title + message);
		infoDialog = aPref.showOkDialog(message, title);
	}

	/**
	 * Shows a dialog telling the user that another app is default messenger; confirming it opens the application settings.
	 * 
	 * @param aPref
	 *            Current preference object.
	 * @param aProduct
	 *            The corresponding product name.
	 */
	private void showOtherAppDefaultDialog(TorrilixPreference aPref, String aProduct) {
		String title = aPref.getContext().getString(R.string.ussd_title);
		// The product name fills two format arguments of the message.
		String message = String.format(aPref.getContext().getString(R.string.ussd_preference_change_other_app), aProduct, aProduct);
		Logger.debug("USSD: showing dialog: " + title + message);
		otherAppDialog = aPref.showOkDialog(message, title);
	}

	@Override
	protected String getName() {
		return UssdPreferenceChangeHandling.class.getSimpleName();
	}

	@Override
	protected void handleDialogResult(DialogInterface dialog, TorrilixPreference aPref, int aWhich) {
		// Only the error dialog has a negative button, so aWhich matters only in that branch. The
		// info and error fields are cleared so a repeated click on them is ignored.
		if (dialog == infoDialog) {
			infoDialog = null;
			showSystemDialog(aPref);
		} else if (dialog == otherAppDialog) {
			handleOtherAppDefaultDialogResult();
		} else if (dialog == errorDialog) {
			errorDialog = null;
			handleErrorDialogResult(aPref, aWhich);
		}
	}

	private void showSystemDialog(TorrilixPreference aPref) {
		// If the app became the default in the meantime, no system dialog is needed. Otherwise the
		// preference key is passed on, and doHandleUssdDialogResult acts only when the returned
		// recipient id equals this key.
		if (SystemStatusProvider.getStatus().equals(SystemStatus.TORRILIX_IS_DEFAULT)) {
			finishSuccessfully(aPref);
		} else {
			SystemStatusProvider.showSystemDialog(aPref.getKey());
		}
	}

	@Override
	protected void doHandleUssdDialogResult(TorrilixPreference aPref, String aRecipientId) {
		if (aPref.getKey().equals(aRecipientId)) {
			if (SystemStatusProvider.getStatus().equals(SystemStatus.TORRILIX_IS_DEFAULT)) {
				Logger.debug("USSD: dialog success");
				finishSuccessfully(aPref);
			} else {
				Logger.debug("USSD: dialog fail");
				showErrorDialog(aPref);
			}
		}
	}

	/**
	 * Reverses the failure path: the value becomes true, monitoring resumes and the initialization
	 * check is re-enabled.
	 */
	private void finishSuccessfully(TorrilixPreference aPref) {
		aPref.forceValue(true);
		SystemStatusProvider.setMonitoringSuspended(false);
		UssdPreferenceInitialization.temporarilyDisable(false);
	}

	private void handleOtherAppDefaultDialogResult() {
		UssdPreferenceInitialization.temporarilyDisable(false);
		Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // from non-Activity context
		TorrilixApplication.getAppContext().startActivity(intent);

	}

	private void showErrorDialog(TorrilixPreference aPref) {
		Logger.debug("USSD: Showing chooser error dialog");
		aPref.forceValue(false);
		errorDialog = aPref.showYesNoDialog(aPref.getContext().getString(R.string.ussd_preference_change_yes_no),
				aPref.getContext().getString(R.string.ussd_title));
	}

	private void handleErrorDialogResult(TorrilixPreference aPref, int which) {
		// "Yes" re-reads the status, since the default app may have changed, and restarts the
		// matching dialog. Any other button leaves the value false, keeps monitoring suspended and
		// ends the pause.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			SystemStatus currentStatus = SystemStatusProvider.getStatus();
			if (currentStatus.equals(SystemStatus.OTHER_APP_IS_DEFAULT)) {
				showOtherAppDefaultDialog(aPref, currentStatus.getProductName());
			} else {
				showInformationDialog(aPref);
			}
		} else {
			SystemStatusProvider.setMonitoringSuspended(true);
			UssdPreferenceInitialization.temporarilyDisable(false);
		}
	}
}
