package com.telnolin.android.appblocking;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.password.Password;

@ClassEncryption
@StringEncryption
public class TorrilixAppBlockerPassword
{
    private static final Password PASSWORD = new Password(AppBlockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED,
            AppBlockerPasswordStorageKeys.STORAGE_KEY);

    private TorrilixAppBlockerPassword()
    {

    }

    static String getDecryptedPassword(Context context)
    {
        return PASSWORD.getDecryptedPassword(context);
    }

    static boolean isHashSaved(Context context)
    {
        return PASSWORD.isHashSaved(context);
    }

    static String getHash(Context context)
    {
        return PASSWORD.getHash(context);
    }

    private static void savePassword(Context context, String password)
    {
        PASSWORD.savePassword(context,password);
    }

    private static boolean equalsSavedPassword(Context context, String password)
    {
        return PASSWORD.equalsSavedPassword(context,password);
    }

    static void clearPassword(Context context)
    {
        PASSWORD.clearPassword(context);
    }

    private static boolean isPasswordSaved(Context context)
    {
        return PASSWORD.isPasswordSaved(context);
    }

    /**
     * Save a password for unlocking blocked apps.
     */
    public static void savePasswordForUnlock(String password,
                                             Context context)
    {
        TorrilixAppBlocker.checkInitializeCalled();
        savePassword(context, password);
    }

    /**
     * Compare the given password with the previously saved one.
     *
     * @return true if the given password equals the saved one, false otherwise
     */
    public static boolean isPasswordCorrect(String password,
                                            Context context)
    {
        return equalsSavedPassword(context, password);
    }

    public static boolean isPasswordSet(Context context)
    {
        TorrilixAppBlocker.checkInitializeCalled();
        return isPasswordSaved(context);
    }


}
