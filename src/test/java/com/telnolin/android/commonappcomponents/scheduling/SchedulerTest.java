package com.telnolin.android.commonappcomponents.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.lite.CheckGoogleLicenseTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class SchedulerTest {

	private static final long ONE_WEEK = 7 * 24 * 60 * 60_000L;

	private final Context context = RuntimeEnvironment.getApplication();

	private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

	/** Hands the intent of the task's alarm to the SchedulingService, as the AlarmManager does. */
	private void fireAlarm() {
		Intent intent = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(SchedulingService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void recurringTaskRunsWhenItsAlarmFiresAndIsRescheduledAfterItsInterval() throws Exception {
		Scheduler.scheduleRecurringImmediately(context, CheckGoogleLicenseTask.class);
		long firstRun = Scheduler.getRecurringTaskTime(context, CheckGoogleLicenseTask.class);
		assertEquals(firstRun, alarms.peekNextScheduledAlarm().triggerAtTime);

		fireAlarm();

		// The task runs on the scheduler's background thread.
		long nextRun = firstRun;
		for (int i = 0; i < 100 && nextRun == firstRun; i++) {
			Thread.sleep(50);
			nextRun = Scheduler.getRecurringTaskTime(context, CheckGoogleLicenseTask.class);
		}
		assertTrue(nextRun - firstRun >= ONE_WEEK && nextRun - firstRun < ONE_WEEK + 60_000L);
		assertEquals(nextRun, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void alarmOfCancelledTaskIsIgnored() {
		Scheduler.scheduleRecurringLater(context, CheckGoogleLicenseTask.class);
		Intent intent = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		Scheduler.cancel(context, CheckGoogleLicenseTask.class);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		Robolectric.buildService(SchedulingService.class, intent).create().startCommand(0, 1);

		assertFalse(Scheduler.isTaskScheduled(context, CheckGoogleLicenseTask.class));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
