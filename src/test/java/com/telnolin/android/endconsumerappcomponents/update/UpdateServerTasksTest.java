package com.telnolin.android.endconsumerappcomponents.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.CertificatePinningStorage;
import com.telnolin.android.endconsumerappcomponents.apkupdate.AppUpdaterStorage;
import com.telnolin.android.endconsumerappcomponents.apkupdate.CheckAppVersionTask;
import com.telnolin.android.endconsumerappcomponents.common.UpdateCertificateFingerprintTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/** The tasks that the program schedules at its start ask the update servers as their alarms fire. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServerTasksTest {
	private ProgramUser user;

	@Before
	public void setUp() throws Exception {
		ProgramUser.startServers();
		user = ProgramUser.tapLauncher().acceptWizard();
	}

	/** The task's alarm goes off; the device runs the program's work until the condition holds. */
	private void fire(Class<?> task, BooleanSupplier done) throws InterruptedException {
		Device.fire(Device.alarmOf(task));
		Device.waitUntil(() -> {
			user.waitForScreen();
			return done.getAsBoolean();
		});
	}

	@Test
	public void certificatePinsComeFromTheUpdateServer() throws Exception {
		HttpsURLConnection connection = (HttpsURLConnection) new URL("https://updates.vendor.example/cgi-bin/imsa-lite.pl").openConnection();
		assertEquals(200, connection.getResponseCode());
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(connection.getServerCertificates()[0].getPublicKey().getEncoded());
		String serverPin = "sha256/" + Base64.encodeToString(hash, Base64.NO_WRAP);
		connection.disconnect();
		String builtInPin = CertificatePinningStorage.LEAF_CERTIFICATE.get();
		assertNotEquals(serverPin, builtInPin);

		fire(UpdateCertificateFingerprintTask.class, () -> serverPin.equals(CertificatePinningStorage.LEAF_CERTIFICATE.get()));
		// the built-in pin stays accepted beside the new one
		assertEquals(builtInPin, CertificatePinningStorage.INITIAL_LEAF_CERTIFICATE.get());
	}

	@Test
	public void newerAppVersionOnTheServerIsStored() throws Exception {
		fire(CheckAppVersionTask.class, () -> AppUpdaterStorage.NEWEST_AVAILABLE_APP_VERSION.get() == 20004400);

		assertEquals("https://updates.example/apk/security-2.0.44.apk", AppUpdaterStorage.NEWEST_AVAILABLE_APP_DOWNLOAD_URL.get());
	}
}
