package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.MultipleOneShotTask;

import java.util.Date;
import java.util.Set;

/** Scheduled task that notifies the license reminder listeners at the calculated reminder times. */
public final class ScheduledLicenseReminderTask extends MultipleOneShotTask {

	@Override
	protected void doPerform(Context context) {
		// Runs at each reminder time.
		LicenseReminderScheduling.getInstance().notifyListeners(context);
	}
	
	@Override
	protected Set<Date> doGetTimes(Context mostUpToDateContext) {
		// Recomputed from the current license on every call; empty without a full or trial license
		// that has an expiration date.
		return LicenseReminderFrequencyCalculator.getLicenseReminderTimes();
	}
}
