/*
 * Restarts the update reminder schedule after each successful update. init stores the context and
 * registers the single instance with the updater, and only the completion callback does any work.
 */
package com.telnolin.android.endconsumerappcomponents.update.reminding;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;

public final class UpdateReminder implements CommonAppUpdaterListener
{
    private static final UpdateReminder INSTANCE = new UpdateReminder();

    private static Context staticContext = null;

    private UpdateReminder()
    {
    }

    public static void init(Context newStaticContext)
    {
        staticContext = newStaticContext;

        CommonAppUpdater.registerListener(INSTANCE);
    }

    @Override
    public void onUpdateCompleted(CommonAppUpdateResult updateResult)
    {
        // Failed or cancelled updates leave both the shown reminder and the existing schedule
        // untouched.
        if (updateResult.hasFailed() || updateResult.wasCancelled())
        {
            return;
        }

        // Clears any shown reminder. Rescheduling then makes the task compute its next run time
        // from the database metadata current at that point.
        UpdateReminderNotificationShower.cancel(staticContext);

        // Reschedule update reminder
        Scheduler.scheduleMultipleOneShot(staticContext, UpdateReminderTask.class);
    }

    @Override
    public void onUpdateProgress()
    {
    }

    @Override
    public void onUpdateStarted(CommonAppUpdater.Step step)
    {
    }
}
