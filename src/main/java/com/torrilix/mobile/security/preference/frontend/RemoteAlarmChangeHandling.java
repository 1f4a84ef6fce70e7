/*
 * Supplies the remote change handling inherited from RemoteChangeHandling with the alarm dialog
 * title, read from the application context's string resources, and reports its simple class name
 * as its name.
 */
package com.torrilix.mobile.security.preference.frontend;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;

import unnamed.RemoteChangeHandling;

/**
 * Change-Handling for enabling and disabling the SMS-Remote-Alarm function.
 */
public final class RemoteAlarmChangeHandling extends RemoteChangeHandling {

	@Override
	protected String getDialogTitle() {
		return TorrilixApplication.getAppContext().getString(R.string.prefs_remote_lock_box_title_alarm);

	}

	@Override
	protected String getName() {
		return RemoteAlarmChangeHandling.class.getSimpleName();
	}

}
