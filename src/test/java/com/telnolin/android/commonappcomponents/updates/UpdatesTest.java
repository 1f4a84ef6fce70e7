package com.telnolin.android.commonappcomponents.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdater;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The automatic update as its alarm fires; the updater's rules (corrupt database, nothing new). */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {
	private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

	@Before
	public void setUp() throws Exception {
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();
		// the setup's first update runs on after the wizard
		Device.waitUntil(() -> CommonAppUpdater.getCurrentUpdateProgress() == null);
	}

	@Test
	public void automaticUpdateRunsAsItsAlarmFiresAndReplacesACorruptDatabase() throws Exception {
		long start = System.currentTimeMillis();
		Device.write(new File(Device.app().getApplicationInfo().dataDir, "android.vdb"), "this is no database\n");
		// the user picks another interval: the update waits for it
		UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.set(TWO_DAYS);
		long scheduled = Scheduler.getRecurringTaskTime(Device.app(), AutomaticUpdateTask.class);
		assertTrue(scheduled >= start + TWO_DAYS);

		Device.fire(Device.alarmOf(AutomaticUpdateTask.class));
		Device.waitUntil(() -> Scheduler.getRecurringTaskTime(Device.app(), AutomaticUpdateTask.class) != scheduled);

		assertEquals(2, CommonAppUpdater.getDatabaseMetaData().getVersion());
		assertTrue(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() >= start);
		// the next run after the user's interval, not the 2-hour retry
		assertTrue(Scheduler.getRecurringTaskTime(Device.app(), AutomaticUpdateTask.class) >= start + TWO_DAYS);
	}

	@Test
	public void runWithEverythingUpToDateUpdatesNothing() throws Exception {
		CommonAppUpdateResult[] result = new CommonAppUpdateResult[1];
		CommonAppUpdater.registerListener(new CommonAppUpdaterListener() {
			public void onUpdateStarted(CommonAppUpdater.Step step) {
			}

			public void onUpdateProgress() {
			}

			public void onUpdateCompleted(CommonAppUpdateResult completed) {
				result[0] = completed;
			}
		});
		assertTrue(CommonAppUpdater.startManual(Device.app()));
		Device.waitUntil(() -> result[0] != null);

		assertFalse(result[0].hasFailed() || result[0].wasScanEngineUpdated() || result[0].wasAntispamEngineUpdated() || result[0].wasDatabaseUpdated());

		// the server's database is the one the device has: no update is available
		Boolean[] available = new Boolean[1];
		TorrilixDatabaseUpdater.startAvailabilityCheck(Device.app(), TorrilixApplication.getUpdateServerProductIdentifier(), new TorrilixDatabaseUpdater.AvailabilityCheckResultHandler() {
			protected void doHandleResult(boolean isNewVersionAvailable) {
				available[0] = isNewVersionAvailable;
			}

			protected void doHandleError() {
			}
		});
		Device.waitUntil(() -> available[0] != null);
		assertFalse(available[0]);
	}
}
