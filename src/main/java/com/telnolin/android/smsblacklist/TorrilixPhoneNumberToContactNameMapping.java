package com.telnolin.android.smsblacklist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Phone number to contact name mapping utility.
 */
public final class TorrilixPhoneNumberToContactNameMapping {

    /**
     * Static utility class with no instances.
     */
    private TorrilixPhoneNumberToContactNameMapping() {
    }

    /**
     * Returns name of address book entry for the given phone number or {@code null} if given phone number
     * is not assigned to any address book entry.
     *
     * @param context     Used to access phone number to contact mapping.
     * @param phoneNumber Phone number used for mapping.
     * @return Name of address book entry. Can be {@code null}.
     * @throws NullPointerException if {@code context} or {@code phoneNumber} is {@code null}.
     */
    public static String getContactName(Context context, String phoneNumber) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (phoneNumber == null) {
            throw new NullPointerException("phoneNumber cannot be null");
        }
        String contactName = null;
        Cursor cursor = null;
        try {
            // The number is cleaned before lookup, so "+43 (1) 234" is looked up as "+431234".
            // Encoding turns the '+' into a URI escape rather than leaving it in the path.
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(PhoneNumberCleaner.getCleanedPhoneNumber(phoneNumber)));
            cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);

            // No matching contact gives an empty cursor and a null result. Only the first matching
            // row's name is used.
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            // The cursor is released even if the query or the column read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactName;
    }
}
