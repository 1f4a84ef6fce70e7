package com.telnolin.android.endconsumerappcomponents.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.StubHttpsServer;

/** "Update now" on the anti-virus screen, a second tap cancels; an unreachable server. */
@RunWith(RobolectricTestRunner.class)
public class AntiVirusUpdateScreenTest {
	private static final String OLD_ENGINE = "TORRILIX-ENGINE scanengine 104\nbuild 104 of the scan engine replacement\n";
	private ProgramUser user;
	private long lastUpdate;

	@Before
	public void setUp() throws Exception {
		ProgramUser.startServers();
		user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuAntiVirus);
		// the engine and database are older than the server's
		Device.write(file("scanengine"), OLD_ENGINE);
		Device.write(file("android.vdb"), "TORRILIX-DB 1 2026-01-01\nS Android.Test.Eicar MALWARE 58354f21\n");
		lastUpdate = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();
	}

	private File file(String name) {
		return new File(Device.app().getApplicationInfo().dataDir, name);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	@Test
	public void updateNowPatchesEngineAndDatabaseWithTheServersDiffs() throws Exception {
		user.tap(R.id.buttonUpdate);
		Device.waitUntil(() -> CommonAppUpdater.getCurrentUpdateProgress() == null);

		assertEquals(OLD_ENGINE.replace("104", "105"), read("scanengine"));
		// the patch dates the new database today
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		assertEquals("TORRILIX-DB 2 " + format.format(new Date()) + "\nS Android.Test.Eicar MALWARE 58354f21\n"
				+ "S Android.Test.Adware ADWARE 544f5252494c49582d544553542d414457415245\n"
				+ "U Url.Test.Malware malware.testing.vendor.example\n", read("android.vdb"));
		assertEquals("1.02", CommonAppUpdater.getAntiSpamEngineVersionWithDots());
		assertTrue(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() > lastUpdate);
		assertEquals(user.screen().getString(R.string.button_update_now), ((Button) user.findView(R.id.buttonUpdate)).getText());
	}

	@Test
	public void secondTapCancelsTheUpdate() throws Exception {
		Button button = (Button) user.findView(R.id.buttonUpdate);
		button.performClick();
		button.performClick();
		Device.waitUntil(() -> CommonAppUpdater.getCurrentUpdateProgress() == null);

		assertEquals(OLD_ENGINE, read("scanengine"));
		assertEquals(lastUpdate, (long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get());
	}

	@Test
	public void unreachableServerShowsTheUpdateError() throws Exception {
		StubHttpsServer.stop();
		user.tap(R.id.buttonUpdate);

		Device.waitUntil(() -> user.screen().getString(R.string.update_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(lastUpdate, (long) UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get());
	}
}
