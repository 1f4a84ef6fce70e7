package com.telnolin.android.commonappcomponents.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.updates.AutomaticUpdateTask;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The scheduler's rule: the alarm of a task that was cancelled meanwhile runs nothing. */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {

	@Test
	public void alarmOfACancelledTaskRunsNothing() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuAntiVirus);
		ScheduledAlarm alarm = Device.alarmOf(AutomaticUpdateTask.class);
		long lastUpdate = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();

		// the user turns automatic updates off on the anti-virus screen
		((TorrilixCheckBoxPreference) user.findView(R.id.automaticUpdatesPreference)).getSwitch().performClick();
		assertFalse(UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.get());
		assertNull(Device.alarmOf(AutomaticUpdateTask.class));

		// the alarm was on its way already
		Device.fire(alarm);
		Thread.sleep(500);
		Device.idle();

		assertFalse(Scheduler.isTaskScheduled(Device.app(), AutomaticUpdateTask.class));
		assertEquals(lastUpdate, (long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get());
	}
}
