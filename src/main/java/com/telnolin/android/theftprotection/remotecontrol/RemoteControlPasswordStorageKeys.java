/*
 * Declares the two string storage keys for the remote-control password, one named for a hash and
 * one for the unhashed value; both default to an empty string.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

@StringEncryption
public final class RemoteControlPasswordStorageKeys {

    public static final StringStorageKey STORAGE_KEY = StorageKey.newInstance("com.telnolin.android.theftprotection.remotecontrol.passwordHash", "");

    public static final StringStorageKey STORAGE_KEY_NOT_HASHED = StorageKey.newInstance("com.telnolin.android.theftprotection.remotecontrol.passwordNotHashed", "");

    private RemoteControlPasswordStorageKeys() {}

}
