/*
 * Recurring task that asks the shared EndConsumerAccessChecker to check for a possible access
 * change, then always asks to run again at the regular interval.
 */
package com.telnolin.android.ikaruslicensing;

import android.content.Context;

import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTaskResult;

public final class EndConsumerCheckAccessTask extends RecurringTask {

	@Override
	protected RecurringTaskResult doPerform(Context applicationContext) {
		
		EndConsumerAccessChecker.getInstance().checkForPossibleAccessChange();
		
		return RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL;
		
	}

	@Override
	protected long doGetRegularInterval(Context applicationContext) {
		
		// One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
		return 24 * 60 * 60 * 1000;
		
	}

	@Override
	protected Long doGetRetryInterval(Context applicationContext) {
		
		return null;
		
	}

}
