package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.scheduling.SchedulingService;
import com.telnolin.android.ikaruslicensing.EndConsumerAccess;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessCheckerImplementation;
import com.telnolin.android.ikaruslicensing.EndConsumerCheckAccessTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The daily access check and the licence reminder, run from the scheduler's alarms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class LicenseSchedulingTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application application = RuntimeEnvironment.getApplication();

    /** The access that the licence check gives; the tests begin behind it. */
    private volatile EndConsumerAccess access;

    @Before
    public void setUp() {
        EndConsumerAccessChecker.init(new EndConsumerAccessCheckerImplementation() {
            @Override
            protected EndConsumerAccess doGetAccess() {
                return access;
            }
        });
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> taskClass) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith(taskClass.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + taskClass.getName());
    }

    /** Hands the task's alarm to the scheduling service, as the alarm manager does when it fires. */
    private void fireAlarmOf(Class<?> taskClass) {
        Intent intent = shadowOf(alarmOf(taskClass).operation).getSavedIntent();
        Robolectric.buildService(SchedulingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void dailyAccessCheckReportsOnlyChangedAccess() throws Exception {
        access = EndConsumerAccess.createFree();
        EndConsumerAccessChecker.getInstance().informAboutAccessChange();
        EndConsumerAccessChecker.getInstance().getAllowedFeatures();
        final AtomicInteger changes = new AtomicInteger();
        EndConsumerAccessChecker.getInstance().addEventListener(changes::incrementAndGet);
        Scheduler.scheduleRecurringLater(application, EndConsumerCheckAccessTask.class);
        long firstRun = Scheduler.getRecurringTaskTime(application, EndConsumerCheckAccessTask.class);
        assertEquals(System.currentTimeMillis() + DAY, firstRun, 60000);

        // same access: nothing to report, the next check comes a day later
        fireAlarmOf(EndConsumerCheckAccessTask.class);
        waitUntil(() -> Scheduler.getRecurringTaskTime(application, EndConsumerCheckAccessTask.class) != firstRun);
        assertEquals(0, changes.get());
        assertEquals(System.currentTimeMillis() + DAY,
                Scheduler.getRecurringTaskTime(application, EndConsumerCheckAccessTask.class), 60000);

        // the licence ran out since: the listeners hear of it
        access = EndConsumerAccess.createFreeAfterFullOrTrial();
        fireAlarmOf(EndConsumerCheckAccessTask.class);
        waitUntil(() -> changes.get() == 1);
    }

    @Test
    public void reminderRunsOnTheNextReminderDayBeforeExpiry() throws Exception {
        final long expiry = System.currentTimeMillis() + 3 * DAY;
        access = EndConsumerAccess.createTrial(new Date(expiry));
        // the lite program's reminder days: 14, 7 and 1 days before expiry, daily from then on
        Map<Integer, Integer> reminderTimes = new HashMap<>();
        reminderTimes.put(1, 1);
        reminderTimes.put(7, 1);
        reminderTimes.put(14, 1);
        LicenseReminderFrequencyCalculator.init(reminderTimes);
        LicenseReminderScheduling.init(application);
        final AtomicInteger reminders = new AtomicInteger();
        LicenseReminderScheduling.getInstance().addListener(context -> reminders.incrementAndGet());

        EndConsumerAccessChecker.getInstance().informAboutAccessChange();

        assertEquals(expiry - 2 * DAY, alarmOf(ScheduledLicenseReminderTask.class).triggerAtTime);
        fireAlarmOf(ScheduledLicenseReminderTask.class);
        waitUntil(() -> reminders.get() == 1);
    }

    @Test
    public void noReminderWithoutExpiringLicense() {
        access = EndConsumerAccess.createFree();
        LicenseReminderScheduling.init(application);

        EndConsumerAccessChecker.getInstance().informAboutAccessChange();

        assertFalse(Scheduler.isTaskScheduled(application, ScheduledLicenseReminderTask.class));
    }
}
