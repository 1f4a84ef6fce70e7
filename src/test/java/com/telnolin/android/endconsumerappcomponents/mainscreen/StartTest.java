package com.telnolin.android.endconsumerappcomponents.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.TorrilixShortcuts;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.lite.LiteWizardPermissionScreen;
import com.telnolin.android.lite.LiteWizardWelcomeScreen;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The start from the launcher, the setup wizard, the way to the main screen and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallStartsInitialisationAndShowsTheWizard() {
		ProgramUser user = ProgramUser.tapLauncher();

		assertEquals(LiteWizardWelcomeScreen.class, user.screen().getClass());
		assertTrue(SetupActivityOrder.getInstance().isInitialized());
		assertFalse(EndConsumerGuiStorage.SETUP_COMPLETED.get());
	}

	@Test
	public void acceptedWizardLeadsToTheMainScreenAndFinishesTheInitialisation() {
		ProgramUser user = ProgramUser.tapLauncher().allowSystemQuestions(true);
		user.check(R.id.eulaCheckBox).check(R.id.ppCheckBox).tap(R.id.continueButton);
		assertEquals(LiteWizardPermissionScreen.class, user.screen().getClass());
		assertTrue(EndConsumerGuiStorage.ALL_POLICIES_ACCEPTED.get());

		// the first tap leads through all-files access and battery optimisation, the second asks
		// for the runtime permissions
		user.tap(R.id.buttonGrantPermission);
		assertEquals(LiteWizardPermissionScreen.class, user.screen().getClass());
		user.tap(R.id.buttonGrantPermission);

		assertEquals(MainScreen.class, user.screen().getClass());
		assertTrue(EndConsumerGuiStorage.SETUP_COMPLETED.get());
		assertTrue(InitialisationStorage.INIT_COMPLETED.get());
	}

	@Test
	public void uncheckedEulaKeepsTheWizardOnItsFirstStep() {
		ProgramUser user = ProgramUser.tapLauncher();
		user.check(R.id.ppCheckBox).tap(R.id.continueButton);

		assertEquals(LiteWizardWelcomeScreen.class, user.screen().getClass());
		assertFalse(EndConsumerGuiStorage.ALL_POLICIES_ACCEPTED.get());
		assertTrue(user.describe().contains(user.screen().getString(R.string.lite_accept_policies)));
	}

	@Test
	public void eulaLinkWithoutABrowserOffersTheEulaAddress() {
		ProgramUser user = ProgramUser.tapLauncher();
		user.tap(R.id.eulaTextView);

		assertTrue(user.describe(), user.describe().contains(user.screen().getString(R.string.eula_url)));
	}

	@Test
	public void scanShortcutLeftFromAnEarlierRunStillFollowsTheScansOnceTheDatabaseArrives() throws Exception {
		ShortcutManager shortcuts = Device.app().getSystemService(ShortcutManager.class);
		shortcuts.addDynamicShortcuts(Collections.singletonList(new ShortcutInfo.Builder(Device.app(), TorrilixShortcuts.START_APP_SCAN)
				.setShortLabel("Scan").setIntent(new Intent(Intent.ACTION_VIEW)).build()));
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();
		// the database arrives (a manual update is refused while the setup's first one runs)
		CommonAppUpdater.startManual(Device.app());
		Device.waitUntil(TorrilixMalwareDetection::isReadyToScan);

		// a new infected app: its infection gets a shortcut
		Device.addApp("com.example.new", Device.EICAR);
		Device.waitUntil(() -> shortcuts.getDynamicShortcuts().stream().anyMatch(shortcut -> shortcut.getId().equals("infection_list")));
	}

	@Test
	public void laterStartGoesStraightToTheMainScreen() {
		ProgramUser.tapLauncher().acceptWizard();

		ProgramUser user = ProgramUser.tapLauncher();

		assertEquals(MainScreen.class, user.screen().getClass());
	}
}
