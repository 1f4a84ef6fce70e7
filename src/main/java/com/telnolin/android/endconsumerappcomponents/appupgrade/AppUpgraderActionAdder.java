/*
 * Registers one upgrade action that moves the old app's settings into the new storage. It runs the
 * steps with the same context in this order: setup flag, password, USSD, then theft protection.
 */
package com.telnolin.android.endconsumerappcomponents.appupgrade;

import android.content.Context;

import com.telnolin.android.commonappcomponents.appupgrade.AppUpgradeAdditionalAction;
import com.telnolin.android.commonappcomponents.appupgrade.LegacyDatabase;
import com.telnolin.android.commonappcomponents.appupgrade.LegacyPreferences;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;

public final class AppUpgraderActionAdder {

  @SuppressWarnings("CheckReturnValue")
  public static void addActions(
      final Class<? extends TorrilixFragment> ussdNotificationClickTarget) {
    new AppUpgradeAdditionalAction() {
      @Override protected void doPerform(Context context, LegacyDatabase legacyDatabase) {
        // This is copied before the theft-protection step because that step may set the flag back
        // to false to force the setup screen.
        EndConsumerGuiStorage.SETUP_COMPLETED.set(LegacyPreferences.getOldBoolean("setupCompleted"));
        PasswordUpgrade.upgradePassword(context);
        UssdUpgrade.upgradeUssd(context, ussdNotificationClickTarget);
        TheftProtectionUpgrade.upgradeTheftProtection(context);
      }
    }.register();
  }

  
  private AppUpgraderActionAdder() {} // Prevent instantiation.
  
}
