/*
 * Returns the SDK version as a fixed string literal.
 */
package com.telnolin.android.internal.utils;

public final class SdksVersionNumber {

    private SdksVersionNumber() {
    }

    public static String get() {
        return "1.6.4";
    }

}
