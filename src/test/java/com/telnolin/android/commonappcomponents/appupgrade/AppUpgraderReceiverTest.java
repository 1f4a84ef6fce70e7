package com.telnolin.android.commonappcomponents.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.ussd.UssdStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data of a version before the SDKs is taken over when the app is upgraded, in the new process the system starts. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderReceiverTest {
	private final Application app = Device.app();

	/** What a version before the SDKs left: its database with an infected app and one removed since, and its settings. */
	private SharedPreferences.Editor installLegacyVersion() throws Exception {
		String apk = Device.installApp("com.example.bad", "Bad", Device.EICAR, null).applicationInfo.sourceDir;
		SQLiteDatabase database = app.openOrCreateDatabase(LegacyDatabase.DATABASE_NAME, Context.MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE infection (Filename TEXT, WhenFound INTEGER, SignatureName TEXT, SignatureId INTEGER, PackageName TEXT, Uploaded INTEGER)");
		database.execSQL("INSERT INTO infection VALUES (?, ?, ?, ?, ?, ?)", new Object[] {"/data/app/gone.apk", 900, "Android.Test.Eicar", 1, "com.example.gone", null});
		database.execSQL("INSERT INTO infection VALUES (?, ?, ?, ?, ?, ?)", new Object[] {apk, 1000, "Android.Test.Eicar", 1, "com.example.bad", null});
		database.setVersion(5);
		database.close();
		return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
	}

	/** The system tells the new version, in a process of its own, that it replaced the old one. */
	private void replacePackage() throws InterruptedException {
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		Device.waitUntil(() -> !app.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
	}

	@Test
	public void upgradeInANewProcessMovesTheOldInfectionsAndSettingsOver() throws Exception {
		ProgramUser.startServers();
		Device.newInstall();
		Device.grantAll();
		installLegacyVersion().putLong("lastScanTimeOnDemandFull", 1234).putBoolean("setupCompleted", true).commit();

		replacePackage();

		assertEquals(1234, LastScanTimes.getLastScanTimeOnDemandFull());
		// the setup was completed in the old version
		ProgramUser user = ProgramUser.tapLauncher();
		assertEquals(MainScreen.class, user.screen().getClass());
		user.tap(R.id.mainMenuAntiVirus).tap(R.id.buttonInfections);
		assertTrue(user.describe().contains("com.example.bad"));
	}

	@Test
	public void upgradeInANewProcessTakesTheOldTheftProtectionOverOnceAndShowsTheSetupAgain() throws Exception {
		ProgramUser.startServers();
		Device.newInstall();
		// the old version kept the MD5 of the password 1234
		installLegacyVersion().putBoolean("setupCompleted", true).putBoolean("ussdProtectionSwitch", true)
				.putString("remotePassword", "81dc9bdb52d04dc20036dbd8313ed055").putBoolean("remoteLockEnabled", true).commit();

		replacePackage();

		assertTrue(UssdStorage.USER_WANTS_USSD_PROTECTION.get());
		assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(app, "1234"));
		assertTrue(TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get());
		// the upgrade action ran once: it opened the app once, which shows the setup again
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), start.getComponent().getClassName());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(ProgramUser.openIntent(start).screen() instanceof SetupActivity);
	}

	@Test
	public void noUpgradeFromAVersionBeforeTheSdksChangesNothing() throws Exception {
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putLong("lastScanTimeOnDemandAppOnly", 5678).commit();

		// the old version left no database
		replacePackage();
		assertEquals(0, LastScanTimes.getLastScanTimeOnDemandAppOnly());

		// a component change is no replacement
		installLegacyVersion().putLong("lastScanTimeOnDemandAppOnly", 5678).commit();
		new AppUpgraderReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.fromParts("package", app.getPackageName(), null)));
		assertEquals(0, LastScanTimes.getLastScanTimeOnDemandAppOnly());
		assertTrue(app.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
	}
}
