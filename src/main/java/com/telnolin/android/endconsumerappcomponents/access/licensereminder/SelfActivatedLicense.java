package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.internal.utils.Log;

import java.util.Map;

public class SelfActivatedLicense {
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, so send() starts at most one acquisition per 30 minutes per
	 * process. This interval is separate from the restoration screen's.
	 */
	private static final long MIN_MILLISECONDS_BETWEEN_ATTEMPTS = 1000L * 60L * 30L;

	private static long lastAttemptInMilliseconds = 0L;
	/**
	 * Set by init; send() needs init to have run first.
	 */
	private static TorrilixLicenseStore licenseStore;

	private SelfActivatedLicense() {/*Nothing*/}

	/**
	 * Adds a listener to the library that will be notified about license reminders.
	 *
	 * @param listener The listener to add to the library.
	 */
	public static void addListener(LicenseReminderEventListener listener) {
		LicenseReminderScheduling.getInstance().addListener(listener);
	}

	/**
	 * Removes a listener from the library. A listener must be removed when the associated activity is paused.
	 *
	 * @param listener The listener to remove from the library.
	 */
	public static void removeListener(LicenseReminderEventListener listener) {
		LicenseReminderScheduling.getInstance().removeListener(listener);
	}

	/**
	 * @param remindLicenseDaysBeforeExpiryWithInterval A map containing how many days before the license expiry reminder shall be sent and in which interval (in days).
	 * @param store The TorrilixLicenseStore that contains your Torrilix license.
	 */
	public static void init(Context applicationContext, Map<Integer, Integer> remindLicenseDaysBeforeExpiryWithInterval, TorrilixLicenseStore store) {
		licenseStore = store;
		LicenseReminderFrequencyCalculator.init(remindLicenseDaysBeforeExpiryWithInterval);
		// Unlike LicenseReminding.init, no notification shower is registered, so reminders reach
		// only the listeners added here.
		LicenseReminderScheduling.init(applicationContext);
	}

	public static void send() {
		long current = System.currentTimeMillis();
		if(current - getLastAttempt() > MIN_MILLISECONDS_BETWEEN_ATTEMPTS) {
			// Stamped before the thread starts, so a failed acquisition still blocks retries for
			// the full interval.
			setLastAttempt(current);

			// The license is acquired in a background thread
			new Thread(){
				@Override
				public void run() {
					try {
						// Uses the activation code the user entered earlier and the addresses of
						// all device accounts.
						TorrilixLicenseAquirer.acquire(
								licenseStore,
								new ActivationCode(TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.get()),
								EmailUtilities.getEmailsForAllAccounts());
					} catch (Exception e) {
						// The caller gets no result; failures are only logged.
						Log.e("Could not acquire license", e);
					}
				}
			}.start();
		}
	}

	private static synchronized void setLastAttempt(long lastAttemptInMilliseconds) {
			SelfActivatedLicense.lastAttemptInMilliseconds = lastAttemptInMilliseconds;
	}

	private static synchronized long getLastAttempt() {
			return SelfActivatedLicense.lastAttemptInMilliseconds;
	}
}
