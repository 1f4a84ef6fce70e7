package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;

import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;

import java.util.Map;

/**
 * Can be used to add and remove {@link #addListener}s and {@link #removeListener}s .
 */
public final class LicenseReminding {
	/**
	 * Static entry point only; it cannot be instantiated.
	 */
	private LicenseReminding() {/*Nothing*/}
	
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
	 *
	 * @param applicationContext The application context.
	 * @param upgradeScreenClass The target class of the intent that should be launched when the user clicks on the notification. This class must extend the TorrilixFragment class.
	 * @param remindLicenseDaysBeforeExpiryWithInterval A map containing how many days before the license expiry reminder shall be sent and in which interval (in days).
	 * @param notificationIconId The id of a resource that represents a drawable of the icon you want to show in the notification bar.
	 */
	public static void init(Context applicationContext, Class<? extends TorrilixFragment> upgradeScreenClass,
							Map<Integer, Integer> remindLicenseDaysBeforeExpiryWithInterval, int notificationIconId) {
		// The interval map is filled first so reminder times computed after an access change see
		// it. The notification shower registers last and adds the built-in notification.
		LicenseReminderFrequencyCalculator.init(remindLicenseDaysBeforeExpiryWithInterval);
		LicenseReminderScheduling.init(applicationContext);
		LicenseReminderNotificationShower.init(upgradeScreenClass, notificationIconId);
	}

	/**
	 * If this returns true the library believes that the current date is in the license reminder period.
	 * This is what the library uses internally to decide if it needs to send a license reminder.
	 *
	 * @return Whether the current date is in the license reminder period.
	 */
	public static boolean periodHasArrived() {
		// Also true after expiry. False when there is no full or trial license with an expiration
		// date.
		return LicenseReminderFrequencyCalculator.reminderPeriodHasArrived();
	}
}
