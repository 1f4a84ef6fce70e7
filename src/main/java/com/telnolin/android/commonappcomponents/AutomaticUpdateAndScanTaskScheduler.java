/*
 * Schedules the recurring automatic update task and the recurring automatic scan task through
 * Scheduler, each only when its user preference is on and the task is not yet scheduled, so
 * calling it repeatedly adds no duplicates.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;

import com.telnolin.android.commonappcomponents.malwaredetection.AutomaticScanTask;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;

public final class AutomaticUpdateAndScanTaskScheduler
{
    private AutomaticUpdateAndScanTaskScheduler()
    {
    }

    /**
     * Schedules automatic updates and scans <b>only</b> if the user wants them and they aren't (yet) scheduled.
     */
    public static void scheduleIfNecessary(Context context)
    {
        // A stored time of 0 is taken to mean the update task has no schedule yet; the scan task
        // is checked with isTaskScheduled instead.
        final long automaticUpdateTaskTime = Scheduler.getRecurringTaskTime(context, AutomaticUpdateTask.class);
        if (UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get() && (automaticUpdateTaskTime == 0))
        {
            Scheduler.scheduleRecurringLater(context, AutomaticUpdateTask.class);
        }

        // Both preferences are read at call time, so turning a preference off later does not
        // cancel an existing schedule from here.
        if (MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS.get()
                && !Scheduler.isTaskScheduled(context, AutomaticScanTask.class))
        {
            Scheduler.scheduleRecurringLater(context, AutomaticScanTask.class);
        }
    }
}
