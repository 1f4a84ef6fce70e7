/*
 * Stores a password under two caller-supplied string keys, one holding a reversibly encrypted copy
 * and one an MD5 hex digest, with an empty string meaning no value. savePassword writes the
 * encrypted form and empties the hash. equalsSavedPassword checks against the decrypted copy when
 * no hash is stored; otherwise it compares digests and, on a match, replaces the hash with an
 * encrypted copy, so a hashed password moves to the encrypted form after one correct check.
 */
package com.telnolin.android.internal.utils.password;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@ClassEncryption
@StringEncryption
public final class Password {

    @NonNull
    private final StringStorageKey keyNotHashed;

    @NonNull
    private final StringStorageKey keyHashed;

    public Password(@NonNull StringStorageKey notHashed, @NonNull StringStorageKey hashed) {
        keyNotHashed = notHashed;
        keyHashed = hashed;
    }

    @NonNull
    private static String hash(@NonNull String plainTextToHash) {
        try {
            // Empty input maps to an empty digest, the same value that means no hash is stored.
            if (plainTextToHash.equals("")) {
                return "";
            }
            MessageDigest messageDigest = java.security.MessageDigest.getInstance("MD5");
            // The text is converted to bytes with the platform default charset.
            messageDigest.update(plainTextToHash.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                // Adding 0x100 gives a three-digit hex string whose first digit is dropped,
                // leaving a zero-padded pair: byte 0x0A becomes 0x10A, then "10a", then "0a"; the
                // 16-byte digest yields 32 characters.
                hexString.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
            }
            String result = hexString.toString();
            if (result.equals("")) {
                Log.e("Hashing produced empty string");
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            Log.e("Hashing failed", e);
            return "";
        }
    }

    @Nullable
    private static String encryptTwoWay(@NonNull String plainTextToEncrypt) {
        try {
            // On any exception this logs and returns null.
            return new PasswordTwoWayEncryption().encrypt(plainTextToEncrypt);
        } catch (Exception e) {
            Log.e("Could not encrypt password", e);
            return null;
        }
    }

    @Nullable
    private String decryptTwoWay(@NonNull String plainTextToDecrypt, @NonNull Context context) {
        try {
            return new PasswordTwoWayEncryption().decrypt(plainTextToDecrypt);
        } catch (Exception e) {
            Log.e("Could not decrypt password", e);
            return null;
        }
    }

    @Nullable
    public String getDecryptedPassword(@NonNull Context context) {
        return decryptTwoWay(keyNotHashed.get(context), context);
    }

    public boolean equalsSavedPassword(@NonNull Context context, @NonNull String plainPasswordToCheckString) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (plainPasswordToCheckString == null) {
            throw new NullPointerException("plainPasswordString cannot be null");
        }
        // With neither key set this throws instead of returning false, so callers check
        // isPasswordSaved first.
        if (!isPasswordSaved(context)) {
            throw new NoTorrilixPasswordAvailableException();
        }
        String oldHash = keyHashed.get(context);
        if (oldHash.equals("")) {
            // An empty hash means the encrypted copy is the stored form; a failed decryption gives
            // null, which never equals the input, so the result is false.
            return plainPasswordToCheckString.equals(decryptTwoWay(keyNotHashed.get(context), context));
        }
        boolean result = hash(plainPasswordToCheckString).equals(oldHash);
        if (result) {
            // On a correct hashed match the password is re-stored encrypted and the hash cleared;
            // if encryption fails both keys stay as they were and the next check uses the hash
            // again.
            String encrypted = encryptTwoWay(plainPasswordToCheckString);
            if (encrypted != null) {
                keyNotHashed.set(context, encrypted);
                keyHashed.set(context, "");
            }
        }
        return result;
    }

    public boolean isPasswordSaved(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        // True when either key holds a non-empty value.
        return !keyHashed.get(context).equals("") || !keyNotHashed.get(context).equals("");
    }

    public void clearPassword(@NonNull Context context){
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        keyNotHashed.set(context, "");
        keyHashed.set(context, "");
    }

    public void savePassword(@NonNull Context context, @NonNull String plainPasswordString) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (plainPasswordString == null) {
            throw new NullPointerException("plainPasswordString cannot be null");
        }
        // The result of encryptTwoWay, null when encryption failed, is written as is.
        keyNotHashed.set(context, encryptTwoWay(plainPasswordString));
        keyHashed.set(context, "");
    }

    public boolean isHashSaved(@NonNull Context context) {
        // True only for a password stored as a hash that has not yet passed equalsSavedPassword.
        return !keyHashed.get(context).equals("");
    }

    @NonNull
    public String getHash(@NonNull Context context) {
        return keyHashed.get(context);
    }

}
