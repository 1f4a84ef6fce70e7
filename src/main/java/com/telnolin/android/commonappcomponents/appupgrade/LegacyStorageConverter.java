/*
 * Copies settings and last-scan/update times from the old preferences into MalwareDetectionStorage
 * and UpdatesStorage, then reschedules the automatic scan and update tasks at their old next
 * wake-up times. Values whose old key is missing are stored as false or 0.
 */
package com.telnolin.android.commonappcomponents.appupgrade;

import android.content.Context;

import com.telnolin.android.commonappcomponents.malwaredetection.AutomaticScanTask;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.internal.utils.Log;

public final class LegacyStorageConverter {
  /**
   * Reschedules each task only when its automatic mode was enabled in the old preferences.
   */
  private static void keepOldScheduledTaskTimes(Context context) {
    try {
      if (LegacyPreferences.getOldBoolean("automaticScansEnabled")) {
        long nextScheduleTime = LegacyPreferences.getOldLong("nextScanSchedulerWakeUpTime");
        Log.i("Previous scan schedule time: " + nextScheduleTime);
        // A missing key reads as 0, which passes this check and is passed unchanged as the
        // schedule time.
        if (nextScheduleTime >= 0) {
          Scheduler.scheduleRecurringAt(context, AutomaticScanTask.class, nextScheduleTime);
        }
      }
      if (LegacyPreferences.getOldBoolean("automaticUpdatesEnabled")) {
        long nextScheduleTime = LegacyPreferences.getOldLong("nextUpdateSchedulerWakeUpTime");
        Log.i("Previous update schedule time: " + nextScheduleTime);
        if (nextScheduleTime >= 0) {
          Scheduler.scheduleRecurringAt(context, AutomaticUpdateTask.class, nextScheduleTime);
        }
      }
    } catch (Exception e) {
      // Any failure is only logged. A failure while scheduling scans also skips the update
      // rescheduling, because both share this one try.
      Log.w("Could not reschedule scans and updates", e);
    }
  }

  /**
   * The set calls are not guarded, so a failure here propagates to AppUpgrader.handleAppUpgrade
   * and stops the additional actions that would follow.
   */
  public static void convert(Context context) {
    MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS.set(LegacyPreferences.getOldBoolean("automaticScansEnabled"));
    // A missing old interval is stored as 0.
    MalwareDetectionStorage.AUTOMATIC_SCANS_INTERVAL_REQUESTED_BY_USER.set(LegacyPreferences.getOldLong("automaticScansInterval"));
    MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS_TO_BE_FULL_SCANS.set(LegacyPreferences.getOldBoolean("automaticScansMethodFull"));
    MalwareDetectionStorage.USER_WANTS_APP_MONITORING.set(LegacyPreferences.getOldBoolean("appProtectionActivated"));
    MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.set(LegacyPreferences.getOldBoolean("sdCardProtectionActivated"));
    // Set to true regardless of any old preference value.
    MalwareDetectionStorage.USER_WANTS_SIGQA.set(true);

    UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.set(LegacyPreferences.getOldBoolean("automaticUpdatesEnabled"));
    UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.set(LegacyPreferences.getOldLong("automaticUpdatesInterval"));
    UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.set(LegacyPreferences.getOldBoolean("updateOnlyWifi"));
    UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.set(LegacyPreferences.getOldLong("vdbLastUpdate"));

    MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_APP_ONLY.set(LegacyPreferences.getOldLong("lastScanTimeOnDemandAppOnly"));
    MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_FULL.set(LegacyPreferences.getOldLong("lastScanTimeOnDemandFull"));
    MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_APP_ONLY.set(LegacyPreferences.getOldLong("lastScanTimeAutomaticAppOnly"));
    MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_FULL.set(LegacyPreferences.getOldLong("lastScanTimeAutomaticFull"));

    MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(LegacyPreferences.getOldBoolean("webFilteringEnabled"));
    
    // Runs last, after all storage values are written, and catches its own exceptions.
    keepOldScheduledTaskTimes(context);
  }
}
