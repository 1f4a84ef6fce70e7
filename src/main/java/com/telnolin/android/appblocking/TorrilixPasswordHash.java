package com.telnolin.android.appblocking;

import android.util.Base64;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@ClassEncryption
@StringEncryption
class TorrilixPasswordHash
{
    static String createHash(String plain)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("SHA512");
            digest.update(plain.getBytes());
            byte[] result = digest.digest();
            return Base64.encodeToString(result, Base64.DEFAULT).trim();
        } catch(NoSuchAlgorithmException exception)
        {
            exception.printStackTrace();
        }
        return "";
    }
}
