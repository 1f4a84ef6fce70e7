/*
 * Scheduled task that warns when the database is older than seven days. doGetTimes gives the
 * scheduler one run time, the database creation time plus seven days. When the task runs,
 * doPerform rechecks and shows the reminder only if setup is completed and the metadata is missing
 * or past that limit.
 */
package com.telnolin.android.endconsumerappcomponents.update.reminding;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.MultipleOneShotTask;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.databaseupdates.TorrilixDatabaseMetaData;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.internal.utils.Log;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class UpdateReminderTask extends MultipleOneShotTask
{
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604800000 milliseconds.
     */
    private static final long DATABASE_TOO_OLD_TIME = 604800000; // 7 days

    private static void logDatabaseAge(long creationTime)
    {
        final long milliseconds = System.currentTimeMillis() - creationTime;
        // Integer division truncates, so an age of 6.9 days is logged as 6. A creation time in the
        // future gives a negative count.
        final long days = milliseconds / 1000 / 60 / 60 / 24;

        final Date creationDate = new Date();
        final Date lastUpdateDate = new Date(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get().longValue());

        creationDate.setTime(creationTime);
        Log.i("Database is " + days + " days old ("  + creationDate.toString() + "); last update time: " + lastUpdateDate.toString());
    }

    /**
     * Without metadata the run time becomes now plus seven days, although doPerform warns at once
     * when metadata is missing.
     */
    private static long getTime()
    {
        TorrilixDatabaseMetaData metadata = CommonAppUpdater.getDatabaseMetaData();

        long creationTime;
        if (metadata != null)
        {
            creationTime = metadata.getCreationDate().getTime();
            logDatabaseAge(creationTime);
        }
        else
        {
            Log.w("Could not determine database creation date, falling back to system time");
            creationTime = System.currentTimeMillis();
        }

        // Example: creation time T gives T + 604800000. For a database already older than seven
        // days, this time lies in the past.
        return creationTime + DATABASE_TOO_OLD_TIME;
    }

    @Override
    protected void doPerform(Context context)
    {
        if (!EndConsumerGuiStorage.SETUP_COMPLETED.get())
        {
            Log.e("Setup not completed");
            return;
        }

        Log.i("Checking if warning for outdated database should be shown");

        TorrilixDatabaseMetaData metadata = CommonAppUpdater.getDatabaseMetaData();

        // Missing metadata is treated as outdated and warned about immediately.
        if (metadata == null)
        {
            UpdateReminderNotificationShower.show(context);
            Log.i("Showing warning for outdated database");
            return;
        }

        final long tooOldSystemTime = metadata.getCreationDate().getTime() + DATABASE_TOO_OLD_TIME;

        // The comparison is strict, so at exactly seven days no warning is shown, and one
        // millisecond later it is.
        if (tooOldSystemTime < System.currentTimeMillis())
        {
            UpdateReminderNotificationShower.show(context);

            Log.i("Showing warning for outdated database");
        }
    }

    @Override
    protected Set<Date> doGetTimes(Context context)
    {
        // Holds exactly one date, so each scheduling yields a single run.
        Set<Date> ret = new HashSet<Date>();

        ret.add(new Date(getTime()));

        return ret;
    }
}
