package com.telnolin.android.commonappcomponents.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.scheduling.SchedulingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.server.StubHttpsServer;
import stubs.server.UpdateServer;

/**
 * Updates of the scan engine, the anti-spam engine and the signature database from the update
 * server replacement (rules of U1, jobs U2, U3 and the error paths of an unreachable server and a corrupt
 * database).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdatesTestApplication.class)
public class UpdatesTest {
    private Context context;
    private File dataDir;

    /** Collects the outcome of one update run, as the app's listeners get it. */
    static final class ResultListener implements CommonAppUpdaterListener {
        volatile CommonAppUpdateResult result;

        @Override
        public void onUpdateStarted(CommonAppUpdater.Step step) {
        }

        @Override
        public void onUpdateProgress() {
        }

        @Override
        public void onUpdateCompleted(CommonAppUpdateResult result) {
            this.result = result;
        }
    }

    /** Runs the main looper (where the updaters and tasks report) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The alarm of a scheduled task goes off: the AlarmManager starts the SchedulingService with its intent. */
    public static void fireAlarm(Context context, Class<?> taskClass) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            final Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getAction().endsWith("." + taskClass.getName())) {
                Robolectric.buildService(SchedulingService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        fail(taskClass.getName() + " is not scheduled");
    }

    static CommonAppUpdateResult awaitResult(ResultListener listener) throws InterruptedException {
        waitUntil(() -> listener.result != null);
        CommonAppUpdater.unregisterListener(listener);
        return listener.result;
    }

    static ResultListener startManualUpdate(Context context) {
        final ResultListener listener = new ResultListener();
        CommonAppUpdater.registerListener(listener);
        assertTrue(CommonAppUpdater.startManual(context));
        return listener;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        dataDir = new File(context.getApplicationInfo().dataDir);
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the app's start loads the library (CommonAppInitialization)
        System.loadLibrary("torrilix_android_commonappcomponents");
        UpdatesInitialization.initialize(context);
        StubHttpsServer.start();
        UpdateServer.register();
    }

    @After
    public void tearDown() {
        UpdateServer.unregister();
        StubHttpsServer.stop();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private void write(String name, String content) throws Exception {
        Files.write(new File(dataDir, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void olderLocalFilesAreUpdatedWithTheDiffs() throws Exception {
        write("scanengine", "TORRILIX-ENGINE scanengine 104\nbuild 104 of the scan engine replacement\n");
        write("android.vdb", "TORRILIX-DB 1 2026-01-01\nS Android.Test.Eicar MALWARE 58354f21\n");

        final CommonAppUpdateResult result = awaitResult(startManualUpdate(context));

        assertTrue(result.wasScanEngineUpdated());
        assertEquals("TORRILIX-ENGINE scanengine 105\nbuild 105 of the scan engine replacement\n", read("scanengine"));
        // the patch dates the new database today; the full file of the server is older
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("TORRILIX-DB 2 " + format.format(new Date()) + "\nS Android.Test.Eicar MALWARE 58354f21\n"
                + "S Android.Test.Adware ADWARE 544f5252494c49582d544553542d414457415245\n"
                + "U Url.Test.Malware malware.testing.vendor.example\n", read("android.vdb"));
        // a second run finds everything up to date
        final CommonAppUpdateResult second = awaitResult(startManualUpdate(context));
        assertFalse(second.hasFailed());
        assertFalse(second.wasScanEngineUpdated() || second.wasAntispamEngineUpdated() || second.wasDatabaseUpdated());
    }

    @Test
    public void automaticUpdateRunsFromTheScheduler() throws Exception {
        final long start = System.currentTimeMillis();
        // the user picks another interval: the update is scheduled after it
        UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.set(6 * 60 * 60 * 1000L);
        final long scheduledTime = Scheduler.getRecurringTaskTime(context, AutomaticUpdateTask.class);
        assertTrue(scheduledTime >= start + 6 * 60 * 60 * 1000L);

        fireAlarm(context, AutomaticUpdateTask.class);
        waitUntil(() -> Scheduler.getRecurringTaskTime(context, AutomaticUpdateTask.class) != scheduledTime);

        assertEquals(2, CommonAppUpdater.getDatabaseMetaData().getVersion());
        assertNotNull(CommonAppUpdater.getScanEngineMetaData());
        assertTrue(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() >= start);
        // next run after the regular interval, not the 2-hour retry
        assertTrue(Scheduler.getRecurringTaskTime(context, AutomaticUpdateTask.class) >= start + 6 * 60 * 60 * 1000L);
    }

    @Test
    public void cancellingStopsTheUpdate() throws Exception {
        final long lastUpdateTime = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();
        final ResultListener listener = startManualUpdate(context);
        CommonAppUpdater.cancel();

        final CommonAppUpdateResult result = awaitResult(listener);

        assertTrue(result.wasCancelled());
        assertFalse(new File(dataDir, "scanengine").exists());
        assertFalse(new File(dataDir, "android.vdb").exists());
        assertEquals(lastUpdateTime, (long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get());
    }

    @Test
    public void unreachableServerIsReportedAsDownloadError() throws Exception {
        final long lastUpdateTime = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();
        StubHttpsServer.stop();

        final CommonAppUpdateResult result = awaitResult(startManualUpdate(context));

        assertTrue(result.hasFailed());
        assertEquals(CommonAppUpdateResult.ERROR_CODE_DOWNLOAD_FAILED, result.getErrorCode());
        assertEquals(lastUpdateTime, (long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get());
    }

    @Test
    public void corruptDatabaseIsReportedAndReplaced() throws Exception {
        write("android.vdb", "this is no database\n");
        assertNull(CommonAppUpdater.getDatabaseMetaData());

        final CommonAppUpdateResult result = awaitResult(startManualUpdate(context));

        assertTrue(result.wasDatabaseUpdated());
        assertNotNull(CommonAppUpdater.getDatabaseMetaData());
        assertEquals(2, CommonAppUpdater.getDatabaseMetaData().getVersion());
    }
}
