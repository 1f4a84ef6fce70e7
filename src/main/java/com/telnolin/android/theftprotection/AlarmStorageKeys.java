/*
 * Declares the persisted settings used to resume an alarm after a reboot, each namespaced under
 * the package prefix. The defaults are false for both flags, 0 for the resource id and an empty
 * asset name, and together these select the default system alarm sound.
 */
package com.telnolin.android.theftprotection;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.IntegerStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

final class AlarmStorageKeys {
	
	static final BooleanStorageKey CONTINUE_ALARM_AFTER_RESTART= StorageKey.newInstance(
			getFullKey("continueAlarmAfterRestart"), false);
	
	static final BooleanStorageKey WAS_ALARM_RUNNING= StorageKey.newInstance(
			getFullKey("wasAlarmRunning"), false);
	
	static final IntegerStorageKey ALARM_RESOURCE_ID= StorageKey.newInstance(
			getFullKey("alarmResourceId"), 0);
	
	static final StringStorageKey ALARM_SOUND_ASSET_NAME= StorageKey.newInstance(
			getFullKey("alarmSoundAssetName"), "");
	
	/**
	 * "wasAlarmRunning", for example, becomes
	 * "com.telnolin.android.theftprotection.wasAlarmRunning".
	 */
	private static String getFullKey(final String partialKey) {
		return "com.telnolin.android.theftprotection." + partialKey;
	}
	
	private AlarmStorageKeys() {}
}
