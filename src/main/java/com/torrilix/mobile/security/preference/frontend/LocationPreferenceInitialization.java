package com.torrilix.mobile.security.preference.frontend;

import unnamed.InitializationHandling;
import unnamed.Logger;

/**
 * Initialization for location dependent preferences; resets an enabled preference if location is not available.
 */
public final class LocationPreferenceInitialization extends InitializationHandling {

	@Override
	protected void doOverrideValueIfNecessary(TorrilixPreference aPref) {
		// Only a stored true is touched: it becomes false when location is unavailable. False is
		// never raised.
		if (aPref.getBooleanValue()) {
			if (!Logger.isLocationAvailable()) {
				 aPref.forceValue(false);
			}
		}
	}

	@Override
	protected String getName() {
		return LocationPreferenceInitialization.class.getSimpleName();
	}

}
