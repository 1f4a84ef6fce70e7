package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.EndConsumerCheckAccessTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The daily access check that the program schedules once the setup is done. The lite program runs
 * unlicensed with full access: the check finds no change, and no licence reminder is scheduled.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseSchedulingTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void dailyAccessCheckFindsTheSameAccessAndNoReminderIsDue() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard();
		long firstRun = Scheduler.getRecurringTaskTime(Device.app(), EndConsumerCheckAccessTask.class);
		assertEquals(System.currentTimeMillis() + DAY, firstRun, 60000);
		AtomicInteger changes = new AtomicInteger();
		EndConsumerAccessChecker.getInstance().addEventListener(changes::incrementAndGet);

		// the alarm goes off: the alarm manager starts the scheduling service
		ShadowAlarmManager alarms = shadowOf(Device.app().getSystemService(AlarmManager.class));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(EndConsumerCheckAccessTask.class.getName())) {
				alarms.fireAlarm(alarm);
			}
		}
		Device.waitUntil(() -> {
			user.waitForScreen();
			return Scheduler.getRecurringTaskTime(Device.app(), EndConsumerCheckAccessTask.class) != firstRun;
		});

		assertEquals(System.currentTimeMillis() + DAY, Scheduler.getRecurringTaskTime(Device.app(), EndConsumerCheckAccessTask.class), 60000);
		assertEquals(0, changes.get());
		assertFalse(Scheduler.isTaskScheduled(Device.app(), ScheduledLicenseReminderTask.class));
	}
}
