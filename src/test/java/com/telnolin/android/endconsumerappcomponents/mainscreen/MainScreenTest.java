package com.telnolin.android.endconsumerappcomponents.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingScreen;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.endconsumerappcomponents.common.MonitoringScreen;
import com.telnolin.android.endconsumerappcomponents.common.SettingsScreen;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.PrivacyControlScreen;
import com.telnolin.android.endconsumerappcomponents.securityadvisor.SecurityAdvisorScreen;
import com.telnolin.android.endconsumerappcomponents.webfiltering.WebFilterScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.lite.LiteInfoScreen;
import com.telnolin.android.lite.LiteLogsScreen;
import com.telnolin.android.owntheftprotection.TheftProtectionScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's items and its action-bar menu, each to its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ProgramUser user;

	@Before
	public void setUp() {
		user = ProgramUser.tapLauncher().acceptWizard();
		assertEquals(MainScreen.class, user.screen().getClass());
	}

	private void opens(int id, Class<? extends TorrilixFragment> screen) {
		user.tap(id);
		Fragment shown = user.fragment();
		assertEquals(screen, shown.getClass());
		assertTrue(shown.isResumed());

		user.back();

		assertFalse(shown.isAdded());
		assertTrue(user.findView(id).isShown());
	}

	@Test
	public void eachItemOpensItsScreen() {
		opens(R.id.mainMenuAntiVirus, AntiVirusScreen.class);
		opens(R.id.mainMenuTheftProtection, TheftProtectionScreen.class);
		opens(R.id.mainMenuPrivacyControl, PrivacyControlScreen.class);
		opens(R.id.mainMenuMonitoring, AppBlockingScreen.class);
		opens(R.id.mainMenuSecurityAdvisor, SecurityAdvisorScreen.class);
		opens(R.id.mainMenuWebFilter, WebFilterScreen.class);
	}

	@Test
	public void itemsShowTheirLiveStatus() {
		String shown = user.describe();
		assertTrue(shown, shown.contains(AntiVirusButtonText.get(user.screen())));
		assertTrue(shown, shown.contains(TheftProtectionButtonText.get(user.screen())));
	}

	@Test
	public void actionBarEntriesOpenTheirScreens() {
		Menu menu = user.menu();
		assertTrue(menu.findItem(R.id.actionbarMenuInfo).isVisible());
		assertFalse(menu.findItem(R.id.actionbarMenuUpgrade).isVisible());
		assertFalse(menu.findItem(R.id.actionbarMenuSettings).isVisible());

		user.tapMenu(R.id.actionbarMenuInfo);
		assertEquals(LiteInfoScreen.class, user.fragment().getClass());
		user.back().tapMenu(R.id.actionbarMenuLogs);
		assertEquals(LiteLogsScreen.class, user.fragment().getClass());
		user.back().tapMenu(R.id.actionbarMenuMonitoringSettings);
		assertEquals(MonitoringScreen.class, user.fragment().getClass());
		user.back().tapMenu(R.id.actionbarMenuNewsletter);
		assertEquals(Intent.ACTION_VIEW, user.lastOutsideIntent().getAction());
		assertEquals(Uri.parse(TorrilixApplication.getNewsletterLink()), user.lastOutsideIntent().getData());
	}

	@Test
	public void settingsEntryComesWithTheAppBlockingPassword() {
		TorrilixAppBlockerPassword.savePasswordForUnlock("secret1", user.screen());
		assertTrue(user.menu().findItem(R.id.actionbarMenuSettings).isVisible());

		user.tapMenu(R.id.actionbarMenuSettings);

		assertEquals(SettingsScreen.class, user.fragment().getClass());
	}

	@Test
	public void uninstallAsksAndHandsTheAppToTheSystemsUninstaller() {
		user.tapMenu(R.id.actionbarMenuUninstall);
		assertNull(user.lastOutsideIntent());

		user.tap(android.R.id.button1);

		assertEquals(Intent.ACTION_DELETE, user.lastOutsideIntent().getAction());
		assertEquals("package:" + user.screen().getPackageName(), user.lastOutsideIntent().getDataString());
	}
}
