package com.telnolin.android.endconsumerappcomponents.update;

import static com.telnolin.android.commonappcomponents.updates.UpdatesTest.fireAlarm;
import static com.telnolin.android.commonappcomponents.updates.UpdatesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateResult;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdaterListener;
import com.telnolin.android.commonappcomponents.updates.UpdatesInitialization;
import com.telnolin.android.commonappcomponents.updates.UpdatesTestApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.update.reminding.UpdateReminder;
import com.telnolin.android.endconsumerappcomponents.update.reminding.UpdateReminderTask;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.StubHttpsServer;
import stubs.server.UpdateServer;

/**
 * The notification while an update runs and the reminder 7 days after the database was made (U5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdatesTestApplication.class)
public class UpdateNotificationsTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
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

    /** A database of the server's version, made the given number of days ago (UTC). */
    private long writeDatabase(int daysAgo) throws Exception {
        final long midnight = System.currentTimeMillis() / DAY * DAY - daysAgo * DAY;
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Files.write(new File(context.getApplicationInfo().dataDir, "android.vdb").toPath(),
                ("TORRILIX-DB 2 " + format.format(new Date(midnight)) + "\n").getBytes(StandardCharsets.UTF_8));
        return midnight;
    }

    @Test
    public void updateIsNotifiedAndAnOldDatabaseReminded() throws Exception {
        EndConsumerGuiStorage.SETUP_COMPLETED.set(true);
        // as EndConsumerAppInitialization does
        UpdateNotificationShower.init(context);
        UpdateReminder.init(context);
        final ShadowNotificationManager notifications = shadowOf(context.getSystemService(NotificationManager.class));
        final long created = writeDatabase(6);

        final boolean[] shownWhileRunning = new boolean[1];
        final CommonAppUpdateResult[] result = new CommonAppUpdateResult[1];
        final CommonAppUpdaterListener listener = new CommonAppUpdaterListener() {
            @Override
            public void onUpdateStarted(CommonAppUpdater.Step step) {
                shownWhileRunning[0] |= notifications.getNotification(R.id.update_notification) != null;
            }

            @Override
            public void onUpdateProgress() {
            }

            @Override
            public void onUpdateCompleted(CommonAppUpdateResult updateResult) {
                result[0] = updateResult;
            }
        };
        CommonAppUpdater.registerListener(listener);
        CommonAppUpdater.startManual(context);
        waitUntil(() -> result[0] != null && CommonAppUpdater.getCurrentUpdateProgress() == null);
        CommonAppUpdater.unregisterListener(listener);

        assertFalse(result[0].hasFailed());
        assertTrue(shownWhileRunning[0]);
        assertNull(notifications.getNotification(R.id.update_notification));
        // the reminder waits until the database is 7 days old
        long reminderTime = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("." + UpdateReminderTask.class.getName())) {
                reminderTime = alarm.triggerAtTime;
            }
        }
        assertEquals(created + 7 * DAY, reminderTime);

        // the day comes: the database is now more than 7 days old
        writeDatabase(8);
        fireAlarm(context, UpdateReminderTask.class);
        waitUntil(() -> notifications.getNotification(R.id.update_reminder_notification) != null);
        assertNotNull(notifications.getNotification(R.id.update_reminder_notification));
    }
}
