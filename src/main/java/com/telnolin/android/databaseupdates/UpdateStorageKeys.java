package com.telnolin.android.databaseupdates;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

/**
 * Persistent update settings. DOWNLOAD_UDB starts as true and stays set until changed.
 */
public class UpdateStorageKeys {

    //this key is a boolean toggle - if enabled, the UDB database is downloaded instead of the VDB database
    static final BooleanStorageKey DOWNLOAD_UDB = StorageKey.newInstance(getFullKey("downloadUdb"), true);

    private UpdateStorageKeys() {
        // hide constructor
    }

    /**
     * Same package prefix as LastUsedProductIdentifier keys.
     */
    private static String getFullKey(String key) {

        return "com.telnolin.android.databaseupdates." + key;
    }
}
