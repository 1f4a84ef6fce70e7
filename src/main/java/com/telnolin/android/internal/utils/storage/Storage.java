/*
 * Reads and writes typed values in one private SharedPreferences file, keyed by each StorageKey's
 * wrapped key, for the key subclasses to call from doGet and doSet. Each getter falls back to the
 * key's default when nothing is stored, and logs then rethrows a ClassCastException when the
 * stored entry has another type. Each setter returns false for a null context or when the write
 * would change nothing. Otherwise it commits and returns true. The integer and long setters also
 * enforce the key's non-negative flag before reading storage.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Set;

final class Storage {
	private Storage() {}
	
	/**
	 * All keys share this single file, so two keys built with the same string read and write the
	 * same entry.
	 */
	private static String getPreferencesName() {
		return "com.telnolin.android.internal.utils.storage_preferences";
	}
	
	/**
	 * MODE_PRIVATE keeps the file readable only by this app; the preferences object is looked up
	 * again on every access instead of being held in a field.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
	}
	
	static int getInteger(Context context, StorageKey<Integer> key) {
		try {
			int defaultValue = key.getDefaultValue().intValue();
			int value = getPreferences(context).getInt(key.getWrappedKey(), defaultValue);
			
			return value;
		} catch (ClassCastException e) {
			Log.e("Key \"" + key + "\" does not denote an integer preference");
			throw e;
		}
	}
	
	static boolean setInteger(Context context, StorageKey<Integer> key, int value) {
		// A null context is reported as "nothing changed" rather than as an error.
		if (context == null) {
			return false;
		}
		
		// Checked before storage is read, so with the flag set a value of -1 throws even if -1
		// were already stored.
		if (key.mustNotBeNegative() && value < 0) {
			throw new IllegalArgumentException("Cannot set entry " + key + " to " + value + " because the value must not be negative");
		}
		
		boolean isAvailableNow;
		// contains separates a stored value from an absent one, because getInt cannot tell a
		// stored 0 from an absent key whose default is 0.
		if (getPreferences(context).contains(key.getWrappedKey())) {
			isAvailableNow = true;
		}
		else {
			isAvailableNow = false;
		}
		
		// Example: with default 5 and nothing stored, setting 5 returns false and writes nothing,
		// so the entry stays absent; setting 7 writes it and returns true. With 7 stored, setting
		// 7 again returns false.
		if (isAvailableNow) {
			// The fallback 0 is never used here because contains has just confirmed an entry
			// exists.
			if (getPreferences(context).getInt(key.getWrappedKey(), 0) == value) {
				// The value is already stored correctly
				return false;
			}
		}
		else if (key.getDefaultValue().intValue() == value) {
			// The value is not saved but the new value would be the same as the default value
			return false;
		}
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		editor.putInt(key.getWrappedKey(), value);
		// commit blocks the calling thread until the write finishes; the method returns true
		// whenever it reaches this point.
		editor.commit();
		return true;
	}
	
	static long getLong(Context context, StorageKey<Long> key) {
		try {
			long defaultValue = key.getDefaultValue().longValue();
			// Same fallback-to-default and type-mismatch behaviour as getInteger, for long
			// entries.
			long value = getPreferences(context).getLong(key.getWrappedKey(), defaultValue);
			
			return value;
		} catch (ClassCastException e) {
			Log.e("Key \"" + key + "\" does not denote a long preference");
			throw e;
		}
	}
	
	static boolean setLong(Context context, StorageKey<Long> key, long value) {
		if (context == null) {
			return false;
		}
		
		// Same sign rule as setInteger: it is applied before any comparison with stored or default
		// values.
		if (key.mustNotBeNegative() && value < 0) {
			throw new IllegalArgumentException("Cannot set entry " + key + " to " + value + " because the value must not be negative");
		}
		
		boolean isAvailableNow;
		if (getPreferences(context).contains(key.getWrappedKey())) {
			isAvailableNow = true;
		}
		else {
			isAvailableNow = false;
		}
		
		if (isAvailableNow) {
			if (getPreferences(context).getLong(key.getWrappedKey(), 0) == value) {
				// The value is already stored correctly
				return false;
			}
		}
		else if (key.getDefaultValue().longValue() == value) {
			// The value is not saved but the new value would be the same as the default value
			return false;
		}
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		editor.putLong(key.getWrappedKey(), value);
		// Like the other setters, this commits synchronously on the caller's thread.
		editor.commit();
		return true;
	}
	
	static boolean getBoolean(Context context, StorageKey<Boolean> key) {
		try {
			boolean defaultValue = key.getDefaultValue().booleanValue();
			boolean value = getPreferences(context).getBoolean(key.getWrappedKey(), defaultValue);
			
			return value;
		} catch (ClassCastException e) {
			Log.e("Key \"" + key + "\" does not denote a boolean preference");
			throw e;
		}
	}
	
	static boolean setBoolean(Context context, StorageKey<Boolean> key, boolean value) {
		if (context == null) {
			return false;
		}
		
		boolean isAvailableNow;
		if (getPreferences(context).contains(key.getWrappedKey())) {
			isAvailableNow = true;
		}
		else {
			isAvailableNow = false;
		}
		
		if (isAvailableNow) {
			// The false fallback is unreachable here because contains has already returned true.
			if (getPreferences(context).getBoolean(key.getWrappedKey(), false) == value) {
				// The value is already stored correctly
				return false;
			}
		}
		else if (key.getDefaultValue().booleanValue() == value) {
			// The value is not saved but the new value would be the same as the default value
			return false;
		}
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		editor.putBoolean(key.getWrappedKey(), value);
		editor.commit();
		return true;
	}
	
	static String getString(Context context, StorageKey<String> key) {
		try {
			String defaultValue = key.getDefaultValue();
			// If the key's default is null and nothing is stored, null is returned.
			String value = getPreferences(context).getString(key.getWrappedKey(), defaultValue);
			
			return value;
		} catch (ClassCastException e) {
			Log.e("Key \"" + key + "\" does not denote a string preference");
			throw e;
		}
	}
	
	static boolean setString(Context context, StorageKey<String> key, String value) {
		if (context == null) {
			return false;
		}
		
		boolean isAvailableNow;
		if (getPreferences(context).contains(key.getWrappedKey())) {
			isAvailableNow = true;
		}
		else {
			isAvailableNow = false;
		}
		
		if (isAvailableNow) {
			String currentValue = getPreferences(context).getString(key.getWrappedKey(), null);
			// Comparison uses equals, so the contents of the strings decide, not identity.
			if (currentValue != null && currentValue.equals(value)) {
				// The value is already stored correctly
				return false;
			}
		}
		else if (key.getDefaultValue().equals(value)) {
			// The value is not saved but the new value would be the same as the default value
			return false;
		}
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		// A null value is passed straight to putString, which the platform treats as removing the
		// entry.
		editor.putString(key.getWrappedKey(), value);
		editor.commit();
		return true;
	}
	
	static Set<String> getStringSet(Context context, StorageKey<Set<String>> key) {
		try {
			Set<String> defaultValue = key.getDefaultValue();
			// The returned set may be the instance SharedPreferences holds internally, which its
			// contract forbids modifying.
			Set<String> value = getPreferences(context).getStringSet(key.getWrappedKey(), defaultValue);
			
			return value;
		} catch (ClassCastException e) {
			Log.e("Key \"" + key + "\" does not denote a set preference");
			throw e;
		}
	}
	
	static boolean setStringSet(Context context, StorageKey<Set<String>> key, Set<String> value) {
		if (context == null) {
			return false;
		}
		
		boolean isAvailableNow;
		if (getPreferences(context).contains(key.getWrappedKey())) {
			isAvailableNow = true;
		}
		else {
			isAvailableNow = false;
		}
		
		if (isAvailableNow) {
			Set<String> currentValue = getPreferences(context).getStringSet(key.getWrappedKey(), new HashSet<String>());
			// Set.equals compares contents only, so {"a","b"} matches a stored {"b","a"} of any
			// set implementation and no write happens.
			if (currentValue != null && currentValue.equals(value)) {
				// The value is already stored correctly
				return false;
			}
		}
		else if (key.getDefaultValue().equals(value)) {
			// The value is not saved but the new value would be the same as the default value
			return false;
		}
		
		SharedPreferences.Editor editor = getPreferences(context).edit();
		
		editor.putStringSet(key.getWrappedKey(), value);
		editor.commit();
		return true;
	}
}
