package com.telnolin.android.endconsumerappcomponents.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.log.InternalLogStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The screens behind the main screen and its permanent notification. */
@RunWith(RobolectricTestRunner.class)
public class SubScreensTest {
	private ProgramUser user;

	@Before
	public void setUp() throws Exception {
		ProgramUser.startServers();
		user = ProgramUser.tapLauncher().acceptWizard();
		assertEquals(MainScreen.class, user.screen().getClass());
	}

	@Test
	public void settingsCheckboxChangesItsStorageKeyAndBack() {
		TorrilixAppBlockerPassword.savePasswordForUnlock("secret1", user.screen());
		user.tapMenu(R.id.actionbarMenuSettings);
		// the switch under the SigQA header is bound to MalwareDetectionStorage#USER_WANTS_SIGQA
		View header = user.findView(R.id.sigqaHeader);
		ViewGroup list = (ViewGroup) header.getParent();
		TorrilixCheckBoxPreference sigqa = (TorrilixCheckBoxPreference) list.getChildAt(list.indexOfChild(header) + 1);
		boolean before = MalwareDetectionStorage.USER_WANTS_SIGQA.get();
		assertEquals(before, sigqa.getSwitch().isChecked());

		sigqa.getSwitch().performClick();
		assertEquals(!before, MalwareDetectionStorage.USER_WANTS_SIGQA.get());

		sigqa.getSwitch().performClick();
		assertEquals(before, MalwareDetectionStorage.USER_WANTS_SIGQA.get());
	}

	@Test
	public void securityAdvisorLeadsToTheScreenLockSettings() {
		user.tap(R.id.mainMenuSecurityAdvisor);
		// the location question for the Wi-Fi check is declined
		user.tap(android.R.id.button2);

		((TorrilixCheckBoxPreference) user.findView(R.id.setting_screen_lock)).getSwitch().performClick();
		user.waitForScreen();

		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, user.lastOutsideIntent().getAction());
	}

	@Test
	public void advancedLoggingBoxTurnsTheInternalLogOnAndOff() throws Exception {
		user.tapMenu(R.id.actionbarMenuLogs);
		View box = ((TorrilixCheckBoxPreference) user.findView(R.id.advancedLogging)).getSwitch();
		File log = new File(user.screen().getApplicationInfo().dataDir, "internal-log.txt");

		box.performClick();
		Log.i("while logging");
		assertTrue(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get());
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("while logging"));

		// a second name for the log file shows what is written to it after the app deletes it
		File kept = new File(log.getParent(), "kept-log.txt");
		Files.createLink(kept.toPath(), log.toPath());
		box.performClick();
		user.waitForScreen();
		Log.i("after logging");
		assertFalse(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get());
		assertFalse(log.exists());
		assertFalse(new String(Files.readAllBytes(kept.toPath())).contains("after logging"));
	}

	@Test
	public void infoShowsTheVersions() throws Exception {
		user.tapMenu(R.id.actionbarMenuInfo);

		String shown = user.describe();
		String appVersion = user.screen().getPackageManager().getPackageInfo(user.screen().getPackageName(), 0).versionName;
		assertTrue(shown, shown.contains(appVersion));
		assertTrue(shown, shown.contains(CommonAppUpdater.getScanEngineVersionWithDots()));
	}

	@Test
	public void permanentNotificationIsShownAfterTheSetupAndGoesWhenSwitchedOff() {
		NotificationManager notifications = user.screen().getSystemService(NotificationManager.class);
		boolean shown = false;
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			shown |= "permanent_notification".equals(notification.getChannelId());
		}
		assertTrue(shown);

		// it belongs to the foreground service, which is stopped to remove it
		EndConsumerGuiStorage.PERMANENT_NOTIFICATION_ENABLED.set(false);
		Intent stopped = shadowOf(user.screen().getApplication()).getNextStoppedService();
		assertEquals(TorrilixMalwareDetectionService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
	}

	@Test
	public void missingPermissionLeadsFromTheStatusCircleToThePermissionScreen() throws Exception {
		shadowOf(user.screen().getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		user = ProgramUser.tapLauncher();

		user.tap(R.id.button_system_status);

		assertEquals(PermissionsScreen.class, user.screen().getClass());
		// the user grants all that is missing: the main screen opens once
		Device.grantAll();
		user.screen().onRequestPermissionsResult(45, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(MainScreen.class.getName(), shadowOf(user.screen()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(user.screen()).getNextStartedActivity());
	}
}
