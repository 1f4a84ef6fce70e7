package com.telnolin.android.commonappcomponents;

import android.os.Build;

/**
 * The readable Android version of the device (e.g. "14"), beside the SDK level in
 * {@link FirmwareInformation}.
 */
public final class OsVersionName
{
    private OsVersionName()
    {
    }

    public static String get()
    {
        return Build.VERSION.RELEASE;
    }
}
