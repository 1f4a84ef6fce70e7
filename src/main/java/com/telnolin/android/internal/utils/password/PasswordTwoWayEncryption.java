package com.telnolin.android.internal.utils.password;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the stored passwords: AES with a key that is created once per
 * installation and kept in the app's private preferences. An empty text stays empty, so an
 * unset password still reads as unset.
 */
final class PasswordTwoWayEncryption {

	private static final String PREFERENCES_NAME = "com.telnolin.android.internal.utils.password";

	private static final String KEY_NAME = "key";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final int IV_LENGTH = 16;

	private static synchronized SecretKeySpec getKey() throws GeneralSecurityException {
		SharedPreferences preferences = TorrilixApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String encodedKey = preferences.getString(KEY_NAME, null);
		if (encodedKey == null) {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			encodedKey = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			preferences.edit().putString(KEY_NAME, encodedKey).commit();
		}
		return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
	}

	String encrypt(String plainText) throws GeneralSecurityException {
		if (plainText.isEmpty()) {
			return "";
		}
		byte[] iv = new byte[IV_LENGTH];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		byte[] ivAndEncrypted = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, ivAndEncrypted, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, ivAndEncrypted, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(ivAndEncrypted, Base64.NO_WRAP);
	}

	String decrypt(String encryptedText) throws GeneralSecurityException {
		if (encryptedText.isEmpty()) {
			return "";
		}
		byte[] ivAndEncrypted = Base64.decode(encryptedText, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(ivAndEncrypted, 0, IV_LENGTH));
		byte[] decrypted = cipher.doFinal(ivAndEncrypted, IV_LENGTH, ivAndEncrypted.length - IV_LENGTH);
		return new String(decrypted, StandardCharsets.UTF_8);
	}
}
