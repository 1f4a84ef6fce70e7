/*
 * Constant storage keys for the app-blocker password, one for the hashed value and one for the
 * unhashed value; the private constructor keeps this holder from being instantiated.
 */
package com.telnolin.android.appblocking;

import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

public class AppBlockerPasswordStorageKeys {
    public static final StringStorageKey STORAGE_KEY = StorageKey.newInstance("com.telnolin.android.appblocking.passwordHash", "");
    public static final StringStorageKey STORAGE_KEY_NOT_HASHED = StorageKey.newInstance("com.telnolin.android.appblocking.passwordNotHashed", "");

    private AppBlockerPasswordStorageKeys() {}
}
