package com.telnolin.android.commonappcomponents.scheduling;

import android.content.Context;

import java.util.Date;
import java.util.Set;

/**
 * A task that the {@link Scheduler} runs once at each of the times it gives. After each run the
 * times are asked for again, and the task waits for the earliest one still to come. Subclasses
 * need a public constructor without arguments.
 */
public abstract class MultipleOneShotTask {

	/**
	 * @return the earliest of the task's times after {@code now}, or {@code null} if none is left.
	 */
	final Long getNextTime(Context context, long now) {
		Long next = null;
		for (Date time : doGetTimes(context)) {
			if (time.getTime() > now && (next == null || time.getTime() < next)) {
				next = time.getTime();
			}
		}
		return next;
	}

	protected abstract void doPerform(Context context);

	protected abstract Set<Date> doGetTimes(Context context);
}
