package com.telnolin.android.commonappcomponents.scheduling;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

/**
 * A task that the {@link Scheduler} runs again and again. Each run's result decides when the next
 * run is due. Subclasses need a public constructor without arguments.
 */
public abstract class RecurringTask {

	/**
	 * Runs the task and returns the time of its next run. A task that throws is retried like one
	 * that asked for it.
	 */
	final long perform(Context context, long now) {
		RecurringTaskResult result;
		try {
			result = doPerform(context);
		} catch (RuntimeException e) {
			Log.e("Task failed", e);
			result = RecurringTaskResult.REPEAT_AT_RETRY_INTERVAL;
		}
		if (result == RecurringTaskResult.REPEAT_AT_RETRY_INTERVAL) {
			Long retryInterval = doGetRetryInterval(context);
			// Without a retry interval of its own the task waits the regular interval.
			if (retryInterval != null) {
				return now + retryInterval;
			}
		}
		return now + doGetRegularInterval(context);
	}

	protected abstract RecurringTaskResult doPerform(Context context);

	protected abstract long doGetRegularInterval(Context context);

	/**
	 * @return the wait after a run that asked for a retry, or {@code null} to wait the regular
	 * interval.
	 */
	protected abstract Long doGetRetryInterval(Context context);
}
