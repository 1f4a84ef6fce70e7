/*
 * Reads raw values from the preferences file of pre-SDK app versions. Every getter falls back to a
 * fixed default when the key is absent.
 */
package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

public final class LegacyPreferences {
  private LegacyPreferences() {
    // nothing to do
  }
  
  // Note: the preferences might not exist anymore!
  private static String getLegacyPreferencesName() {
    // The package name plus "_preferences" is the name Android uses for default shared
    // preferences, e.g. "com.example_preferences".
    return TorrilixApplication.getContext().getApplicationInfo().packageName + "_preferences";
  }

  private static SharedPreferences getLegacyPreferences() {
    // If the file does not exist, the getters below return their defaults: false, 0, 0 and "".
    return TorrilixApplication.getContext().getSharedPreferences(getLegacyPreferencesName(), Context.MODE_PRIVATE);
  }
  
  // Raw access to values stored by app versions before the SDKs.
  
  public static boolean getOldBoolean(String key) {
    // A missing key and a stored false both give false, so callers cannot tell them apart.
    return getLegacyPreferences().getBoolean(key, false);
  }
  
  public static int getOldInteger(String key) {
    return getLegacyPreferences().getInt(key, 0);
  }
  
  public static long getOldLong(String key) {
    return getLegacyPreferences().getLong(key, 0);
  }
  
  public static String getOldString(String key) {
    return getLegacyPreferences().getString(key, "");
  }
}
