/*
 * Reduces a phone number to digits, '+' and '^' so that numbers can be compared. Equality and hash
 * use only the last NUM_LAST_DIGITS characters, so differently prefixed forms of one number match.
 */
package com.telnolin.android.owntheftprotection.whitelist;

/**
 * Normalizes phone numbers so they can be compared to one another
 */
public final class PhoneNumber {

	private final String completeNumber;

	public static final int NUM_LAST_DIGITS = 7;

	public PhoneNumber(String number) {
		completeNumber = getCleanedPhoneNumber(number);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PhoneNumber)) {
			return false;
		}
		PhoneNumber other = (PhoneNumber) obj;
		if (completeNumber == null || other.completeNumber == null) {
			return false;
		}

		// For example, "+49 171 5551234" and "0171 5551234" both end in "5551234", so they are
		// equal.
		return getLastDigits(completeNumber).equals(getLastDigits(other.completeNumber));
	}

	@Override
	public int hashCode() {
		return getLastDigits(completeNumber).hashCode();
	}

	@Override
	public String toString() {
		return completeNumber;
	}

	/**
	 * Strings shorter than seven characters are compared whole.
	 */
	private static String getLastDigits(String number) {
		if (number.length() < NUM_LAST_DIGITS) {
			return number;
		}
		return number.substring(number.length() - NUM_LAST_DIGITS, number.length());
	}

	private static String getCleanedPhoneNumber(String number) {
		// A null input becomes an empty string, so completeNumber is never null.
		if (number == null) {
			return "";
		}

		// remove everything except digits, '+' and '^'
		String cleaned = number.replaceAll("[^\\d^+]", "");
		return cleaned;
	}
}
