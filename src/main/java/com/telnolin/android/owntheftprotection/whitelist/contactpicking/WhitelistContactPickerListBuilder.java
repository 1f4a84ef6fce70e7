/*
 * Builds and caches the picker's contact list from the contacts provider. buildList and clearCache
 * are both synchronized on the class. A caller of buildList therefore waits for a build already in
 * progress and then receives its list. clearCache replaces the list rather than changing it, so
 * callers holding an earlier list keep its entries.
 */
package com.telnolin.android.owntheftprotection.whitelist.contactpicking;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

final class WhitelistContactPickerListBuilder {
    /**
     * The rebuild thread calls the synchronized buildList, so it runs only after this method
     * releases the lock. Every call starts its own thread. A thread that finds the list already
     * rebuilt just returns it.
     */
    static synchronized void clearCache() {
        list = null;
        new Thread() {
            public final void run() {buildList();};
        }.start();
    }

    static synchronized List<WhitelistContactPickerContact> buildList() {
        if (list == null) {
            Log.i("Building contacts list");
            // The list is assigned before querying. If a query fails, the partial or empty list
            // stays cached and is returned until the next clearCache.
            list = new ArrayList<WhitelistContactPickerContact>();
            ContentResolver cr = TorrilixApplication.getContext().getContentResolver();
            Cursor cursor = null;
            Cursor phoneCursor = null;
            try {
                cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                        null, null, null, null);
                Log.i("Retrieved contact cursor");
                if ((cursor != null) && (cursor.getCount() > 0))
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        // Contacts with a null display name are left out entirely.
                        if (name != null)
                            if (Integer.parseInt(cursor.getString(
                                    cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                                phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id},
                                        null);
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    if (phoneNumber != null)
                                        list.add(new WhitelistContactPickerContact(phoneNumber, name));
                                }
                                phoneCursor.close();
                            } else list.add(new WhitelistContactPickerContact("", name));
                    }
            } catch (Exception e) {
                // Errors are only logged, and whatever list was built so far is returned.
                Log.e("Cannot access contact list", e);
            } finally {
                // Covers a phone cursor left open when an exception stops the inner loop.
                if (phoneCursor != null) phoneCursor.close();
                if (cursor != null) cursor.close();
            }
        }
        return list;
    }

    private static List<WhitelistContactPickerContact> list;

}
