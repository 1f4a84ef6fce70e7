/*
 * When the preference is switched on, shows an OK dialog about possible SMS costs. It still
 * reports the change as handled, so the new value stands whatever the user does with the dialog.
 */
package com.torrilix.mobile.security.preference.frontend;

import com.torrilix.mobile.security.R;

import unnamed.ChangeHandling;

/**
 *  Shows a warning telling the user about possible SMS costs.
 */
public final class SmsCostWarning extends ChangeHandling {

	@Override
	protected boolean doHandleChange(TorrilixPreference aPref) {
		if (aPref.getBooleanValue()) {
			aPref.showOkDialog(aPref.getContext().getString(R.string.prefs_blacklist_sms_cost_warning),
					aPref.getContext().getString(android.R.string.dialog_alert_title));
		}
		return true;
	}

	@Override
	protected String getName() {
		return SmsCostWarning.class.getSimpleName();
	}

}
