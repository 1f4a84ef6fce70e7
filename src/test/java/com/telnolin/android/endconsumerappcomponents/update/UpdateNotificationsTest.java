package com.telnolin.android.endconsumerappcomponents.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.update.reminding.UpdateReminderTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The notification while an update runs and the reminder 7 days after the database was made. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationsTest {
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** A database of the server's version, made the given number of days ago (UTC). */
	private static long writeDatabase(int daysAgo) throws Exception {
		long midnight = System.currentTimeMillis() / DAY * DAY - daysAgo * DAY;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Device.write(new File(Device.app().getApplicationInfo().dataDir, "android.vdb"), "TORRILIX-DB 2 " + format.format(new Date(midnight)) + "\n");
		return midnight;
	}

	@Test
	public void updateIsNotifiedWhileItRunsAndAnOldDatabaseReminded() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuAntiVirus);
		ShadowNotificationManager notifications = shadowOf(Device.app().getSystemService(NotificationManager.class));
		long created = writeDatabase(6);
		boolean[] shownWhileRunning = new boolean[1];
		boolean[] completed = new boolean[1];
		CommonAppUpdater.registerListener(new CommonAppUpdaterListener() {
			public void onUpdateStarted(CommonAppUpdater.Step step) {
				shownWhileRunning[0] |= notifications.getNotification(R.id.update_notification) != null;
			}

			public void onUpdateProgress() {
			}

			public void onUpdateCompleted(CommonAppUpdateResult result) {
				completed[0] = true;
			}
		});

		user.tap(R.id.buttonUpdate);
		Device.waitUntil(() -> completed[0] && CommonAppUpdater.getCurrentUpdateProgress() == null);

		assertTrue(shownWhileRunning[0]);
		assertNull(notifications.getNotification(R.id.update_notification));
		// the reminder waits until the database is 7 days old
		assertEquals(created + 7 * DAY, Device.alarmOf(UpdateReminderTask.class).triggerAtTime);

		// the day comes: the database is now more than 7 days old
		writeDatabase(8);
		Device.fire(Device.alarmOf(UpdateReminderTask.class));
		Device.waitUntil(() -> notifications.getNotification(R.id.update_reminder_notification) != null);
	}
}
