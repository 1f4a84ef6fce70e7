/*
 * Keeps the recurring automatic update task in line with the update preferences: init registers a
 * storage listener for two keys, and each change either cancels the task or schedules it again.
 */
package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a listener to the update preferences to change the scheduling task accordingly
 */
final class UpdateSchedulingPreferenceListener {
  private UpdateSchedulingPreferenceListener() {
  }

  /**
   * Builds a new list, on each call, of the two keys handed to registerListener.
   */
  private static List<ObservableKey<?, UpdatesStorage.Listener>> getKeys() {
    List<ObservableKey<?, UpdatesStorage.Listener>> result = new ArrayList<ObservableKey<?, UpdatesStorage.Listener>>();
    result.add(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES);
    result.add(UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER);
    return result;
  }

  static void init(final Context context) {
    UpdatesStorage.registerListener(new UpdatesStorage.Listener() {
        @Override
        public void onUpdatesStorageChanged(ObservableKey<?, UpdatesStorage.Listener> changedKey) {
          // A change to either key re-reads both values, so the outcome depends on what is stored
          // now, not on which key changed.
          if (!UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get()) {
            Scheduler.cancel(context, AutomaticUpdateTask.class);
          } else {
            long updateInterval = UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.get();
            // An interval of zero or less leaves any existing schedule as it is, neither cancelled
            // nor rescheduled.
            if (updateInterval > 0) {
              Scheduler.scheduleRecurringLater(context, AutomaticUpdateTask.class);
            }
          }
        }
      }, getKeys());
  }
}
