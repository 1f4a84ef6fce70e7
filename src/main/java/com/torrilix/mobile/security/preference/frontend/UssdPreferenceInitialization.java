package com.torrilix.mobile.security.preference.frontend;

import unnamed.InitializationHandling;
import unnamed.Logger;
import unnamed.SystemStatus;
import unnamed.SystemStatusProvider;

/**
 * Initialization for the enable-USSD preference. If we cannot detect that torrilix is the default messenger, we reset the setting to false.
 */
public final class UssdPreferenceInitialization extends InitializationHandling {

	/**
	 * Static, so one flag covers every preference using this initialization.
	 */
	private static boolean temporarilyDisabled = false;

	static void temporarilyDisable(boolean disabled) {
		temporarilyDisabled = disabled;
	}

	@Override
	protected void doOverrideValueIfNecessary(TorrilixPreference aPref) {
		// While paused, a stored true is kept; otherwise it is reset unless this app is the
		// default messenger.
		if (!temporarilyDisabled) {
			boolean willEnable = aPref.getBooleanValue();
			Logger.debug("USSD: is enabled: " + ((Boolean) willEnable).toString());
			if (willEnable) {
				SystemStatus currentStatus = SystemStatusProvider.getStatus();
				if (currentStatus != SystemStatus.TORRILIX_IS_DEFAULT) {
					// disable
					aPref.forceValue(false);
				}
			}
		} else {
			Logger.debug("USSD: temp dis #2");
		}
	}

	@Override
	protected String getName() {
		return UssdPreferenceInitialization.class.getSimpleName();
	}

}
