/*
 * Steps in when the preference is switched on. It shows a yes/no warning and reports the change as
 * not yet handled until the user answers. "No" forces the value back to false. "Yes" asks
 * TorrilixService to take the current SIM card as the default and then passes the change to a
 * GenericChangeHandling built around this object. That same fallback also receives clicks from
 * other dialogs, home screen launcher results and activity results.
 */
package com.torrilix.mobile.security.preference.frontend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.service.TorrilixService;

import unnamed.ChangeHandling;
import unnamed.GenericChangeHandling;
import unnamed.RemoteChangeHandling;

/**
 * Warning being shown when the user enables the SIM card protection.
 */
public final class SimCardChangeWarning extends ChangeHandling {

	private final RemoteChangeHandling fallbackHandling;
	private DialogInterface warningDialog = null;

	public SimCardChangeWarning() {
		// Built with this instance as its argument. Because the field is final, every forwarded
		// call reaches the same fallback object.
		fallbackHandling = new GenericChangeHandling(this);
	}

	@Override
	protected boolean doHandleChange(TorrilixPreference aPref) {
		boolean result = true;
		if (aPref.getBooleanValue()) {
			String message = aPref.getContext().getString(R.string.sim_card_change_warning);

			AlertDialog.Builder builder = new AlertDialog.Builder(aPref.getContext());
			builder.setMessage(message);
			builder.setTitle(aPref.getContext().getString(R.string.simprotection_title));
			// The preference itself is the click listener, so a button press comes back through
			// TorrilixPreference.onClick to handleDialogResult below.
			builder.setPositiveButton(R.string.button_yes, aPref);
			builder.setNegativeButton(R.string.button_no, aPref);
			warningDialog = builder.show();
			// False tells the caller the change is still pending. The stored value stays true
			// until the user answers.
			result = false;
		}
		return result;
	}

	@Override
	protected String getName() {
		return SimCardChangeWarning.class.getSimpleName();
	}

	@Override
	protected void handleDialogResult(DialogInterface dialog, TorrilixPreference aPref, int aWhich) {
		// Dialogs are matched by identity. Clearing the field means a later click on the same
		// dialog goes to the fallback instead.
		if (warningDialog == dialog) {
			warningDialog = null;
			handleSimDialogResult(aPref, aWhich);
		} else {
			fallbackHandling.handleDialogResult(dialog, aPref, aWhich);
		}
	}

	private void handleSimDialogResult(TorrilixPreference aPref, int aWhich) {
		if (aWhich == DialogInterface.BUTTON_NEGATIVE) {
			aPref.forceValue(false);
		} else if (aWhich == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(aPref.getContext(), TorrilixService.class);
			intent.setAction(TorrilixService.setCurrentSimCardDefaultIntent);
			aPref.getContext().startService(intent);
			// Runs only after the service request is sent, so the fallback handles the change with
			// the value still true.
			fallbackHandling.handleChange(aPref);
		} else {
			assert (false);
		}
	}

	@Override
	protected void doHandleHomeScreenLauncherDialogResult(TorrilixPreference aPref, String aProductName) {
		fallbackHandling.doHandleHomeScreenLauncherDialogResult(aPref, aProductName);
	}

	@Override
	protected void onActivityResult(TorrilixPreference aPref, int requestCode, int resultCode, Intent data) {
		fallbackHandling.onActivityResult(aPref, requestCode, resultCode, data);

	}
}
