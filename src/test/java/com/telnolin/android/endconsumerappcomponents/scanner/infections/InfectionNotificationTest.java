package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionInitialization;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.malwaredetection.MalwareDetectionTestApplication;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A12: an infection found by a scan is announced in the infection notification, which goes away
 * when the infection is ignored. (Waits for LoadingActivity to come into the build: rename to .java.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MalwareDetectionTestApplication.class)
public class InfectionNotificationTest {

    @Test
    public void infectionFoundIsNotifiedUntilIgnored() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        // "EVIL" is 4556494c
        write(new File(context.getApplicationInfo().dataDir, "android.vdb"), "TORRILIX-DB 1 2026-12-01\nS Test.Evil MALWARE 4556494c\n");
        final File apk = new File(context.getCacheDir(), "bad.apk");
        write(apk, "xxEVILxx");
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = "com.example.bad";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = "com.example.bad";
        packageInfo.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
        MalwareDetectionInitialization.init(context, null, null);
        InfectionNotificationShower.init(context);

        TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
        for (int i = 0; i < 200 && TorrilixMalwareDetection.getCurrentScanProgress() != null; i++) {
            Thread.sleep(50);
        }
        // the events reach the notification in batches on the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(notificationManager).getNotification(R.id.notification_infection_found);
        assertTrue(shadowOf(notification).getContentText().toString().contains(apk.getPath()));
        assertEquals("infection_notification", notification.getChannelId());

        TorrilixMalwareDetection.ignoreInfection(TorrilixMalwareDetection.getAllInfections().get(0), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notificationManager).getNotification(R.id.notification_infection_found));
    }

    private static void write(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
