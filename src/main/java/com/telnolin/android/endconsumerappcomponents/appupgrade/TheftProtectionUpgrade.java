package com.telnolin.android.endconsumerappcomponents.appupgrade;

import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.appupgrade.LegacyPreferences;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.internal.theftprotection.CurrentSim;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;

final class TheftProtectionUpgrade {
  
  private static void launchMainScreen(Context context) {
    Log.i("Launching MainScreen");
    // Through LoadingActivity, which initialises the app first: the upgrade may run in a process
    // whose initialisation took the path before setup.
    Intent startIntent = new Intent(context, LoadingActivity.class);
    // The context here need not be an Activity, and Android requires NEW_TASK to start an activity
    // from such a context.
    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(startIntent);
  }


  /**
   * Migrates the old remote-control and SIM-lock switches. If any of them ends up on, setup is
   * forced to show again and MainScreen is opened.
   */
  static void upgradeTheftProtection(Context context) {
    if (LegacyPreferences.getOldBoolean("remoteControlEnabledMaster")) {
      // If the master switch was on, activate everything.
      TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(true);
      TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(true);
      TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(true);
      TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(true);
      
    } else {
      // Copy all the older values if the master switch is off.
      TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(LegacyPreferences.getOldBoolean("remoteAlarmEnabled"));
      TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(LegacyPreferences.getOldBoolean("remoteLockEnabled"));
      TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(LegacyPreferences.getOldBoolean("remoteTrackEnabled"));
      TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(LegacyPreferences.getOldBoolean("remoteWipeEnabled"));
    }
    
    // Store the current SIM card so that later SIM-card changes can be detected.
    CurrentSim.set(context, CurrentSim.get(context));
    
    // Copy the old SIM card lock setting.
    TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(LegacyPreferences.getOldBoolean("simCardLockEnabled"));

    // The user has set up theft protection features (with the old app).
    if (TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get() || TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get()
        || TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get() || TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get()
        || TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.get()) {
      // Make sure the setup screen is shown when the MainScreen gets launched.
      EndConsumerGuiStorage.SETUP_COMPLETED.set(false);
      // Both flags must be written before launchMainScreen, so the screen it starts reads the
      // reset state.
      EndConsumerAppStorage.RESET_SETUP_FOR_APP_UPGRADE.set(true);
      // Launch the MainScreen so the setup screen is shown.
      launchMainScreen(context);
    }
  }

  
  private TheftProtectionUpgrade() {} // Prevent instantiation.
  
}
