/*
 * Runs an access check through AccessChecker on each run and asks the scheduler to run it again
 * after the fixed interval given by getIntervalMillis.
 */
package com.telnolin.android.endconsumeraccess;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;

import unnamed.AccessChecker;
import unnamed.RecurringTaskResult;

public final class EndConsumerCheckAccessTask extends RecurringTask {
      @Override
      protected final RecurringTaskResult runTask(Context context) {
        AccessChecker.getInstance().check();
        return RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL;
      }

      @Override
      protected final Long getStartTime() {
        return null;
      }

      /**
       * The interval is 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
       */
      @Override
      protected final long getIntervalMillis() {
        // one day
        return 86400000L;
      }
    }
