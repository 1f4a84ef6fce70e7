/*
 * Recurring task whose perform step does no work and always asks to be repeated at the regular
 * interval; both the regular and the retry interval are one week.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTaskResult;

public class CheckGoogleLicenseTask extends RecurringTask
{
    /**
     * 7 × 24 × 60 × 60,000 ms = 604,800,000 ms, which is one week, held as a long.
     */
    private static final long CHECK_INTERVAL_ONE_WEEK = 7 * 24 * 60 * 60_000L;

    @Override
    protected RecurringTaskResult doPerform( Context context )
    {
        return RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL;
    }

    @Override
    protected Long doGetRetryInterval( Context context )
    {
        return CHECK_INTERVAL_ONE_WEEK;
    }

    @Override
    protected long doGetRegularInterval( Context context )
    {
        return CHECK_INTERVAL_ONE_WEEK;
    }
}
