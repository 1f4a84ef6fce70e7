package com.telnolin.android.owntheftprotection.whitelist;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Class to store item of whitelist object
 *
 */
final class WhitelistItem {

	private final PhoneNumber number;

	/**
	 * Constructor for 'whitelist item' object
	 * @param number phone number
	 */
	public WhitelistItem(PhoneNumber number) {
		this.number = number;
	}

	/**
	 * Returns phone number of 'whitelist item' object
	 * @return phone number
	 */
	public PhoneNumber getNumber() {
		return number;
	}


	/**
	 * Returns name of number as matching contact from local address book
	 * @return matching contact's name
	 */
	public String getName() {
		// Every call queries the contacts provider with the cleaned number. Returns null when no
		// contact matches. Exceptions from the query reach the caller, since only the cursor is
		// cleaned up here.
		String name = null;
		Cursor cursor = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number.toString()));
			cursor = TorrilixApplication.getContext().getContentResolver().query(uri, new String[] { Phone.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
}
