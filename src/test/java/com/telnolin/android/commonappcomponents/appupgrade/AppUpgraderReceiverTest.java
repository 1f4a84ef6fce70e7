package com.telnolin.android.commonappcomponents.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.endconsumerappcomponents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** U9: the data of a version before the SDKs is taken over when the app is upgraded. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderReceiverTest {
	private final Application app = Device.app();

	/** What a version before the SDKs left: its database with an infected app, and a setting. */
	private void installLegacyVersion(String key, long value) throws Exception {
		String apk = Device.installApp("com.example.bad", "Bad", Device.EICAR, null).applicationInfo.sourceDir;
		SQLiteDatabase database = app.openOrCreateDatabase(LegacyDatabase.DATABASE_NAME, Context.MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE infection (Filename TEXT, WhenFound INTEGER, SignatureName TEXT, SignatureId INTEGER, PackageName TEXT, Uploaded INTEGER)");
		database.execSQL("INSERT INTO infection VALUES (?, ?, ?, ?, ?, ?)", new Object[] {apk, 1000, "Android.Test.Eicar", 1, "com.example.bad", null});
		database.setVersion(5);
		database.close();
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/** The system tells the new version, in a process of its own, that it replaced the old one. */
	private void replacePackage() {
		app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
		Device.idle();
	}

	@Test
	public void upgradeMovesTheOldInfectionsAndSettingsOver() throws Exception {
		installLegacyVersion("lastScanTimeOnDemandFull", 1234);

		replacePackage();

		assertEquals(1234, LastScanTimes.getLastScanTimeOnDemandFull());
		assertFalse(app.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuAntiVirus).tap(R.id.buttonInfections);
		assertTrue(user.describe().contains("com.example.bad"));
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
		installLegacyVersion("lastScanTimeOnDemandAppOnly", 5678);
		new AppUpgraderReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.fromParts("package", app.getPackageName(), null)));
		assertEquals(0, LastScanTimes.getLastScanTimeOnDemandAppOnly());
		assertTrue(app.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
	}
}
