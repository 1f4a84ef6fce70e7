/*
 * start registers one observer on the contacts URI, including descendant URIs, and clears the
 * contact list cache. Clearing the cache also starts a rebuild in the background. Each later
 * change notification clears it again, so the cached list follows edits to the contacts.
 */
package com.telnolin.android.owntheftprotection.whitelist.contactpicking;

import android.database.ContentObserver;
import android.provider.ContactsContract;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

final class WhitelistContactPickerListBackgroundBuilder {
    static void start() {
        TorrilixApplication.getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        WhitelistContactPickerListBuilder.clearCache();
    }

    private static final ContactObserver contactObserver = new ContactObserver();

    private static final class ContactObserver extends ContentObserver {
        public ContactObserver() {
            // With a null Handler, onChange is not posted to any Looper.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            WhitelistContactPickerListBuilder.clearCache();
        }
    }
}
