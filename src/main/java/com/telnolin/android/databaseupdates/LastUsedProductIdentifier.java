/*
 * Stores the product identifier of the latest update run under a package-prefixed key whose
 * default is an empty string. DatabaseUpdateTask writes it before deciding what to download, and
 * TorrilixDatabaseUpdater reads it back.
 */
package com.telnolin.android.databaseupdates;

import android.content.Context;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

final class LastUsedProductIdentifier {

    private static final StringStorageKey LAST_USED_PRODUCT_IDENTIFIER = StorageKey.newInstance(getFullKey("lastUsedProductIdentifier"), "");

    private LastUsedProductIdentifier() {
        //hide constructor
    }

    @StringEncryption
    private static String getFullKey(String key) {

        // Example: "lastUsedProductIdentifier" becomes
        // "com.telnolin.android.databaseupdates.lastUsedProductIdentifier".
        return "com.telnolin.android.databaseupdates." + key;
    }

    static void set(Context context, String productIdentifier) {

        LAST_USED_PRODUCT_IDENTIFIER.set(context, productIdentifier);
    }

    static String get(Context context) {

        return LAST_USED_PRODUCT_IDENTIFIER.get(context);
    }
    
    
}
