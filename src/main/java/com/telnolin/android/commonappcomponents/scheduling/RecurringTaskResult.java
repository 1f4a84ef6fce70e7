package com.telnolin.android.commonappcomponents.scheduling;

/**
 * What a run of a {@link RecurringTask} asks for: its next run after the regular interval, or
 * after the retry interval.
 */
public enum RecurringTaskResult {
	REPEAT_AT_REGULAR_INTERVAL,
	REPEAT_AT_RETRY_INTERVAL
}
