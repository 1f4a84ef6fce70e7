package com.telnolin.android.endconsumerappcomponents.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** ST1, ST3, SA1, LG1, LG3, A14, O2: the screens behind the main screen and its permanent notification. */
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
	public void supportLogIsSentAsZipThroughTheFileProvider() throws Exception {
		user.tapMenu(R.id.actionbarMenuLogs).tap(R.id.sendLogFileButton);
		((EditText) user.findView(R.id.editText)).setText("app closes on start");
		user.tap(R.id.btnOk);

		Intent chooser = user.waitForOutsideIntent();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.torrilix.mobile.security.provider", zip.getAuthority());
		try (InputStream in = user.screen().getContentResolver().openInputStream(zip)) {
			assertEquals('P', in.read());
			assertEquals('K', in.read());
		}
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
	public void permanentNotificationIsShownAfterTheSetup() {
		NotificationManager notifications = user.screen().getSystemService(NotificationManager.class);
		boolean shown = false;
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			shown |= "permanent_notification".equals(notification.getChannelId());
		}
		assertTrue(shown);
	}

	@Test
	public void missingPermissionLeadsFromTheStatusCircleToThePermissionScreen() {
		shadowOf(user.screen().getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		user = ProgramUser.tapLauncher();

		user.tap(R.id.button_system_status);

		assertEquals(PermissionsScreen.class, user.screen().getClass());
	}
}
