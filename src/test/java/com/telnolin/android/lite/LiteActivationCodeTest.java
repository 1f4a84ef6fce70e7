package com.telnolin.android.lite;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The activation link, tapped while the program runs or as the first thing in a new process: the
 * program keeps the code and runs the setup. The lite program runs unlicensed; its setup order has no licence or activation-code step.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteActivationCodeTest {

	@Test
	public void activationLinkKeepsTheCodeAndRunsTheSetup() throws Exception {
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();

		ProgramUser user = ProgramUser.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ABCD1234EFGH5678@activate.vendor.example")));

		assertEquals("ABCD1234EFGH5678", TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get());
		// the setup, done before, has nothing left to ask
		assertEquals(MainScreen.class, user.screen().getClass());
	}

	@Test
	public void activationLinkOpenedFirstInANewProcessStartsTheSetup() throws Exception {
		ProgramUser.startServers();
		Device.newInstall();

		ProgramUser user = ProgramUser.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://ABCD1234EFGH5678@activate.vendor.example")));

		assertEquals("ABCD1234EFGH5678", TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get());
		assertEquals(LiteWizardWelcomeScreen.class, user.screen().getClass());
	}
}
