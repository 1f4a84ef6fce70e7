/*
 * Turns the configured reminder rules into concrete reminder dates for the current license. Each
 * rule maps a number of days before expiry to a step in days. getLicenseReminderTimes expands
 * every rule into dates counted back from the expiration date and merges them into one set.
 * reminderPeriodHasArrived compares the earliest of those dates with the clock. The rules live in
 * a shared static map that init fills, so init must run before any times are asked for.
 */
package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class LicenseReminderFrequencyCalculator {
	/**
	 * Keys are days before expiry and values are the step in days. Iterating a synchronized map
	 * still needs an explicit lock, which getAllPossibleReminderDays takes.
	 */
	private static final Map<Integer, Integer> MAP = Collections.synchronizedSortedMap(new TreeMap<Integer, Integer>());

	/*
	 ****************************************************
	 * Calculate possible times
	 ****************************************************
	 */

	private static List<Calendar> getAllPossibleReminderDaysForMapEntry(Calendar expirationDate, int daysBeforeExpirationDate, int daysUntilNextReminder) {
		List<Calendar> result = new ArrayList<Calendar>();
		
		Calendar startDate = add(expirationDate, -daysBeforeExpirationDate);
		
		// Walks from the start date toward expiry in steps of the interval, so the expiration day
		// is included only when the interval divides the day count. Example: 7 days with interval
		// 3 gives expiry minus 7, 4 and 1.
		for(int i = 0; i <= daysBeforeExpirationDate; i += daysUntilNextReminder) {
			result.add(add(startDate, i));
		}
		
		return result;
	}
	
	private static Calendar add(Calendar date, int days) {
		// Works on a clone so the caller's calendar stays unchanged and each list entry is a
		// separate object.
		Calendar newDate = (Calendar) date.clone();
		newDate.add(Calendar.DAY_OF_MONTH, days);
		return newDate;
	}
	
	private static Set<Calendar> getAllPossibleReminderDays(Calendar expirationDate) {
		Set<Calendar> result = new HashSet<Calendar>();
		
		synchronized(MAP) {
			for(Map.Entry<Integer, Integer> entry : MAP.entrySet()) {
				result.addAll(getAllPossibleReminderDaysForMapEntry(expirationDate, entry.getKey(), entry.getValue()));
			}
		}
		
		return result;
	}

	/*
	 ****************************************************
	 * Get actual reminder times based on license
	 ****************************************************
	 */

	static Set<Date> getLicenseReminderTimes() {
		PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
		
		Set<Date> result = new HashSet<Date>();
		
		// Only full and trial licenses with an expiration date get reminders; every other case
		// returns an empty set.
		if((purchaseType == PurchaseType.FULL || purchaseType == PurchaseType.TRIAL)
				&& EndConsumerAccessChecker.getInstance().getExpirationDate() != null) {
			Calendar expirationDate = Calendar.getInstance();
			expirationDate.setTime(EndConsumerAccessChecker.getInstance().getExpirationDate());
			
			for(Calendar possibleDate : getAllPossibleReminderDays(expirationDate)) {
				result.add(possibleDate.getTime());
			}
		}
		
		if(result.isEmpty()) {
			Log.i("No appropriate time");
		}
		
		return result;
	}
	
	static boolean reminderPeriodHasArrived() {
		Set<Date> times = getLicenseReminderTimes();
		if(times.isEmpty()) {
			return false;
		}

		// The earliest reminder date starts the period, so the result stays true from then on,
		// also after expiry.
		Date closestDate = Collections.min(times);
		long current = System.currentTimeMillis();

		return current >= closestDate.getTime();
	}

	/*
	 ****************************************************
	 * Init
	 ****************************************************
	 */

	public static void init(Map<Integer, Integer> remindLicenseDaysBeforeExpiryWithInterval) {
		// Merges into existing entries, so a later call overwrites matching keys but keeps the
		// others.
		MAP.putAll(remindLicenseDaysBeforeExpiryWithInterval);
	}

}
