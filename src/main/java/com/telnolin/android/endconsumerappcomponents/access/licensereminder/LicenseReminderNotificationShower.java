/*
 * Shows the license-expiry notification when the scheduling layer reports that the license is
 * about to expire. init stores the upgrade screen class and icon in static fields, then registers
 * the single instance with LicenseReminderScheduling. onLicenseIsAboutToExpire checks the user's
 * stored preference. If it is set, the method builds an intent to LoadingActivity that carries the
 * upgrade class and posts a notification whose text holds the days left until expiry.
 */
package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;
import android.content.Intent;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.internal.utils.Log;

import java.util.Calendar;

final class LicenseReminderNotificationShower implements LicenseReminderEventListener {
	
	private static final LicenseReminderNotificationShower INSTANCE = new LicenseReminderNotificationShower();
	private static Class<? extends TorrilixFragment> upgradeScreenClassSetInInit = null;
	private static int staticNotificationIconId;

	private LicenseReminderNotificationShower() {/*Empty*/}
	
	/*
	 ****************************************************
	 * Calendar helper
	 ****************************************************
	 */

	/** Returns the difference in days between date1 and date2 as a non-negative integer */
	private static int getDifferenceInDays(Calendar date1, Calendar date2) {
		// Steps a copy of date1 forward one day at a time while it is still before date2. A
		// partial day therefore counts as a whole day, and the result is 0 when date1 is not
		// before date2. Example: from 10:00 to 09:00 two days later, the loop runs twice and
		// returns 2.
		Calendar highervalueCalendar = (Calendar)date1.clone();
		int counter = 0;
    	while (highervalueCalendar.before(date2)) {
    		highervalueCalendar.add(Calendar.DAY_OF_MONTH, 1);
    		counter++;
    	}
    	return counter;
	}

	private static int getDaysLeftUntilExpiration() {
		Calendar expirationCalendar = Calendar.getInstance();
		// Expects the access checker to hold an expiration date at this point.
		expirationCalendar.setTime(EndConsumerAccessChecker.getInstance().getExpirationDate());

		return getDifferenceInDays(Calendar.getInstance(), expirationCalendar);
	}
	
	/*
	 ****************************************************
	 * Notification 
	 ****************************************************
	 */

	private static void show(Context context) {
		Intent intent = new Intent(context, LoadingActivity.class);
		// The click target travels as an extra so LoadingActivity can open the upgrade screen; it
		// is null if init was never called.
		intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", upgradeScreenClassSetInInit);
		intent.addFlags(0x20000000);
		NotificationShower.showNotificationWithIntent(context, R.id.license_expiry_notification, context.getString(R.string.license_expires_soon), String
						.format(context.getString(R.string.license_days_left), getDaysLeftUntilExpiration()), LicenseReminderNotificationShower.staticNotificationIconId,
						intent);
	}
	
	/*
	 ****************************************************
	 * On properly initialized App EventListener methods 
	 ****************************************************
	 */

	@Override
	public void onLicenseIsAboutToExpire(Context context) {
		Log.i("License is about to expire...");
		
		// The user's stored choice decides whether anything is shown; when it is false the event
		// is only logged.
		boolean showNotification = EndConsumerAppStorage.USER_WANTS_LICENSE_REMINDER_NOTIFICATIONS.get();
		
		if(showNotification) {
			Log.i("Showing reminder notification");
			
			show(context);
		}
	}
	
	/*
	 ****************************************************
	 * Init
	 ****************************************************
	 */

	static void init(Class<? extends TorrilixFragment> upgradeScreenClass, int notificationIconId) {
		// Both fields are set before the instance is registered, so no reminder can reach it while
		// they are unset.
		LicenseReminderNotificationShower.upgradeScreenClassSetInInit = upgradeScreenClass;
		LicenseReminderNotificationShower.staticNotificationIconId = notificationIconId;

		LicenseReminderScheduling.getInstance().addListener(INSTANCE);
	}

}
