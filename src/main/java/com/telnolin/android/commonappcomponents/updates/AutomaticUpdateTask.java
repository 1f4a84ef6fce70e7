/*
 * Performs one automatic update per scheduled run and picks when to run next. doPerform returns
 * early if WifiConnectionChecker disallows a connection; otherwise it registers a listener, starts
 * CommonAppUpdater and blocks until the listener reports completion.
 */
package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;

import com.telnolin.android.commonappcomponents.WifiConnectionChecker;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTaskResult;
import com.telnolin.android.internal.utils.Log;

import java.util.concurrent.CountDownLatch;

public final class AutomaticUpdateTask extends RecurringTask {
	
	private static final long MINIMUM_SECURE_INTERVAL = 30*1000; //30sec
	
	/**
	 * Set on the listener's callback thread; the latch's countDown, which happens before await
	 * returns, makes the write visible to doPerform.
	 */
	private CommonAppUpdateResult updateResult = null;
	
	@Override
	protected final RecurringTaskResult doPerform(Context context) {
		if (!WifiConnectionChecker.isConnectionAttemptAllowed(context)) {
			Log.i("Did not start update because there is no Wi-Fi connection");
			return RecurringTaskResult.REPEAT_AT_RETRY_INTERVAL;
		}
		final CountDownLatch countDownLatch = new CountDownLatch(1);
		CommonAppUpdaterListener listener = new CommonAppUpdaterListener() {

			@Override
			public void onUpdateProgress() {
			}

			@Override
			public void onUpdateCompleted(CommonAppUpdateResult result) {
				updateResult = result;
				countDownLatch.countDown();
			}

			@Override
			public void onUpdateStarted(CommonAppUpdater.Step step) {
			}			
		};
		
		// Registered before starting so that an early completion is not missed, and unregistered
		// in the finally block on every exit.
		CommonAppUpdater.registerListener(listener);
		try {
			CommonAppUpdater.startAutomatic(context);
			try {
				countDownLatch.await();
			} catch (InterruptedException e) {
				Log.e("Task failed", e);
			}
			CommonAppUpdateResult result = updateResult;
			// Null or failed results use the two-hour retry interval; a cancelled result is not a
			// failure, so it gets the user's regular interval.
			return result != null && !hasFailed(result) ? RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL : RecurringTaskResult.REPEAT_AT_RETRY_INTERVAL;
		} finally {
			CommonAppUpdater.unregisterListener(listener);
		}
	}
	
	private static boolean hasFailed(CommonAppUpdateResult result) {
		return result.hasFailed();
	}

	@Override
	protected final long doGetRegularInterval(Context context) {
		long interval = UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.get();
		// Intervals below the 30-second floor are only logged, not raised to it.
		if (interval < MINIMUM_SECURE_INTERVAL) {
			Log.w("Interval " + interval + " may be too small");
		}
		return interval;
	}

	@Override
	protected final Long doGetRetryInterval(Context context) {
		return 2*60*60*1000l;  //2 hours
	}
}
