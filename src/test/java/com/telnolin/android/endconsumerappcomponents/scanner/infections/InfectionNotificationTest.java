package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** An infection found is announced in the infection notification, which goes away when the infection is ignored. */
@RunWith(RobolectricTestRunner.class)
public class InfectionNotificationTest {

	@Test
	public void infectionFoundIsNotifiedUntilIgnored() throws Exception {
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();
		Device.waitUntil(TorrilixMalwareDetection::isAppMonitoringEnabled);
		String apk = Device.addApp("com.example.bad", Device.EICAR).applicationInfo.sourceDir;

		// the events reach the notification in batches on the main thread
		NotificationManager notifications = Device.app().getSystemService(NotificationManager.class);
		Device.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return shadowOf(notifications).getNotification(R.id.notification_infection_found) != null;
		});
		Notification notification = shadowOf(notifications).getNotification(R.id.notification_infection_found);
		assertTrue(shadowOf(notification).getContentText().toString().contains(apk));
		assertEquals("infection_notification", notification.getChannelId());

		TorrilixMalwareDetection.ignoreInfection(TorrilixMalwareDetection.getAllInfections().get(0), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(notifications).getNotification(R.id.notification_infection_found));
	}
}
