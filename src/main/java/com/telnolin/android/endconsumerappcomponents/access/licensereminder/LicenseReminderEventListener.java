package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;

/** Listener for events within the license reminder component. */
public interface LicenseReminderEventListener {
	/**
	 * Called, when the license is about to expire (if applicable).
	 */
	public void onLicenseIsAboutToExpire(Context context);
}
