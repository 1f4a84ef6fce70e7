/*
 * Forwards to one static Password built from the device-locker storage keys, one for the
 * not-hashed form and one for the hash. Public methods save, compare, clear and test for the
 * password, and package-private getters expose the decrypted password and the hash inside this
 * package. Unlike the other entry classes, no method checks its context for null.
 */
package com.telnolin.android.theftprotection;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.DeviceLockerPasswordStorageKeys;
import com.telnolin.android.internal.utils.password.Password;

@ClassEncryption
@StringEncryption
public final class TorrilixDeviceLockerPassword {
	
	/**
	 * Shared by every method, so all calls read and write the same two storage keys.
	 */
	private static final Password PASSWORD= new Password(DeviceLockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED, DeviceLockerPasswordStorageKeys.STORAGE_KEY);
	
	private TorrilixDeviceLockerPassword() {}
	
	static String getDecryptedPassword(final Context context) {
		return PASSWORD.getDecryptedPassword(context);
	}
	
	static boolean isHashSaved(final Context context) {
		return PASSWORD.isHashSaved(context);
	}
	
	static String getHash(final Context context) {
		return PASSWORD.getHash(context);
	}

	public static void savePassword(final Context context, final String password) {
		PASSWORD.savePassword(context, password);
	}
	
	public static boolean equalsSavedPassword(final Context context, final String password) {
		return PASSWORD.equalsSavedPassword(context, password);
	}
	
	public static void clearPassword(final Context context) {
		PASSWORD.clearPassword(context);
	}
	
	public static boolean isPasswordSaved(final Context context) {
		return PASSWORD.isPasswordSaved(context);
	}
}
