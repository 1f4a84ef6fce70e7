package com.telnolin.android.endconsumerappcomponents.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.lite.LiteWizardPermissionScreen;
import com.telnolin.android.lite.LiteWizardWelcomeScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher, the setup wizard and the way to the main screen. */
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
	public void laterStartGoesStraightToTheMainScreen() {
		ProgramUser.tapLauncher().acceptWizard();

		ProgramUser user = ProgramUser.tapLauncher();

		assertEquals(MainScreen.class, user.screen().getClass());
	}
}
