package com.telnolin.android.commonappcomponents.appupgrade;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class AppUpgraderReceiverTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private Intent packageBroadcast(String action, boolean replacing) {
		Intent intent = new Intent(action, Uri.fromParts("package", context.getPackageName(), null));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		return intent;
	}

	/** An install of a version before the SDKs: its database and its preferences. */
	private void installLegacyVersion() {
		SQLiteDatabase database = context.openOrCreateDatabase(LegacyDatabase.DATABASE_NAME, Context.MODE_PRIVATE, null);
		database.execSQL("CREATE TABLE infection (Filename TEXT, WhenFound INTEGER, SignatureName TEXT, SignatureId INTEGER, PackageName TEXT, Uploaded INTEGER)");
		database.setVersion(5);
		database.close();
		context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
				.edit().putBoolean("updateOnlyWifi", true).commit();
		UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.set(false);
	}

	/** The storages outlive a test: leave the update setting as a fresh install has it. */
	@After
	public void tearDown() {
		UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.set(false);
	}

	@Test
	public void upgradeBroadcastConvertsLegacyVersion() {
		installLegacyVersion();

		new AppUpgraderReceiver().onReceive(context, packageBroadcast(Intent.ACTION_PACKAGE_REPLACED, true));

		assertTrue(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.get());
		assertFalse(context.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
	}

	@Test
	public void componentChangeIsNoUpgrade() {
		installLegacyVersion();

		new AppUpgraderReceiver().onReceive(context, packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, false));

		assertFalse(UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.get());
		assertTrue(context.getDatabasePath(LegacyDatabase.DATABASE_NAME).exists());
	}
}
