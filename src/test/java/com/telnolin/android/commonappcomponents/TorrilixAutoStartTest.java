package com.telnolin.android.commonappcomponents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** After a reboot the boot broadcast starts the program, which sets the alarms of its tasks again. */
@RunWith(RobolectricTestRunner.class)
public class TorrilixAutoStartTest {

	@Test
	public void bootBroadcastStartsTheProgramAndItsAlarms() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard();
		// the reboot: no alarm outlives it
		AlarmManager alarms = Device.app().getSystemService(AlarmManager.class);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			alarms.cancel(alarm.operation);
		}

		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.waitUntil(() -> {
			user.waitForScreen();
			return Device.alarmOf(AutomaticUpdateTask.class) != null;
		});

		assertEquals(Scheduler.getRecurringTaskTime(Device.app(), AutomaticUpdateTask.class), Device.alarmOf(AutomaticUpdateTask.class).triggerAtTime);
	}
}
