package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks APK signatures against the certificate that this app is signed with.
 */
public final class ApkSignatureChecker
{
    private ApkSignatureChecker()
    {
    }

    /**
     * Whether the installed package is signed with the same certificate as this app. A package
     * that is not installed fails the check.
     */
    public static boolean isApkFingerprintOk(Context context, String packageName)
    {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packageName)
                == PackageManager.SIGNATURE_MATCH;
    }
}
