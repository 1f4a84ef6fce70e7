/*
 * Declares two string storage keys for the device locker password: one named for the hashed form
 * and one for the unhashed form. Both use the same package-style prefix and an empty default.
 */
package com.telnolin.android.internal.theftprotection;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

@StringEncryption
public final class DeviceLockerPasswordStorageKeys {

	private DeviceLockerPasswordStorageKeys() {
	}

	public static final StringStorageKey STORAGE_KEY =
			StorageKey.newInstance(
					"com.telnolin.android.theftprotection.passwordHash",
					"");

	public static final StringStorageKey STORAGE_KEY_NOT_HASHED =
			StorageKey.newInstance(
					"com.telnolin.android.theftprotection.passwordNotHashed",
					"");
}
