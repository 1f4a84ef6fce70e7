/*
 * Formats ten android.os.Build fields into "NAME: value" lines, each followed by a newline,
 * reading them straight from Build so no Context is needed.
 */
package com.telnolin.android.commonappcomponents;

import android.os.Build;

@SuppressWarnings({"PublicMethodNotExposedInInterface", "HardCodedStringLiteral"})
public final class HardwareInformation
{
    private HardwareInformation()
    {

    }

    public static String getHardwareInformationString()
    {
        return "VERSION RELEASE: " + Build.VERSION.RELEASE +
               "\nMODEL: " + Build.MODEL +
               "\nBOARD: " + Build.BOARD +
               "\nBRAND: " + Build.BRAND +
               "\nDEVICE: " + Build.DEVICE +
               "\nDISPLAY: " + Build.DISPLAY +
               "\nHARDWARE: " + Build.HARDWARE +
               "\nID: " + Build.ID +
               "\nMANUFACTURER: " + Build.MANUFACTURER +
               "\nPRODUCT: " + Build.PRODUCT + "\n";
    }
}
