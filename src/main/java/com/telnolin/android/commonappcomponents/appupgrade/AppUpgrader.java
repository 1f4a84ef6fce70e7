/*
 * Runs the one-time migration after an app upgrade, but only when the legacy database file exists.
 * The steps run in a fixed order: InfectionsReinserter re-inserts old infections,
 * LegacyStorageConverter converts old preferences, and then each registered additional action runs
 * in registration order with the same LegacyDatabase.
 */
package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class AppUpgrader {
  /**
   * Actions must be added before handleAppUpgrade runs to take part. Adding the same action twice
   * makes it run twice.
   */
  private static final List<AppUpgradeAdditionalAction> ADDITIONAL_ACTIONS = new ArrayList<AppUpgradeAdditionalAction>();
  
  private AppUpgrader() {
    // nothing to do
  }

  private static boolean isFromVersionBeforeSdks(Context context) {
    // The presence of this file is the only test for an upgrade from a pre-SDK version.
    File oldDbFile = context.getDatabasePath(LegacyDatabase.DATABASE_NAME);
    return oldDbFile.exists();
  }
  
  static final void addAdditionalAction(AppUpgradeAdditionalAction additionalAction) {
    ADDITIONAL_ACTIONS.add(additionalAction);
  }

  static void handleAppUpgrade(Context context) {
    Log.i("App has been upgraded");
    if (!isFromVersionBeforeSdks(context)) {
      Log.i("Previous version is current enough, nothing to be done");
      return;
    }

    LegacyDatabase legacyDatabase = new LegacyDatabase(context);
    
    // re-insert infections
    InfectionsReinserter.reinsertInfections(legacyDatabase);

    // convert storage
    LegacyStorageConverter.convert(context);
    
    // perform additional actions
    for (AppUpgradeAdditionalAction action : ADDITIONAL_ACTIONS) {
      action.perform(context, legacyDatabase);
    }
  }
}
