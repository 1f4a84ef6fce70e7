/*
 * Copies the old app's stored remote password hash into the device locker's password storage
 * during an upgrade.
 */
package com.telnolin.android.endconsumerappcomponents.appupgrade;

import android.content.Context;

import com.telnolin.android.commonappcomponents.appupgrade.LegacyPreferences;
import com.telnolin.android.internal.theftprotection.DeviceLockerPasswordStorageKeys;

final class PasswordUpgrade {

  private static final String EMPTY_STRING_HASH = "d41d8cd98f00b204e9800998ecf8427e";
  
  static void upgradePassword(Context context) {
    String oldPasswordHash = LegacyPreferences.getOldString("remotePassword");
    // A stored hash equal to this constant counts as no password, so nothing is written and the
    // storage keeps its value.
    if (!oldPasswordHash.equals(EMPTY_STRING_HASH)) {
      DeviceLockerPasswordStorageKeys.STORAGE_KEY.set(context, oldPasswordHash);
    }
  }

  
  private PasswordUpgrade() {} // Prevent instantiation.
  
}
