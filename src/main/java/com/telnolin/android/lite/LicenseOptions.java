/*
 * Enumerates two license-option settings: activation code alone, or all options.
 */
package com.telnolin.android.lite;

public enum LicenseOptions
{
    ACTIVATION_CODE_ONLY,
    ALL_OPTIONS
}
