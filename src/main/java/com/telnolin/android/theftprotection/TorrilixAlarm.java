package com.telnolin.android.theftprotection;

import static com.telnolin.android.theftprotection.AlarmStorageKeys.ALARM_RESOURCE_ID;
import static com.telnolin.android.theftprotection.AlarmStorageKeys.ALARM_SOUND_ASSET_NAME;
import static com.telnolin.android.theftprotection.AlarmStorageKeys.CONTINUE_ALARM_AFTER_RESTART;
import static com.telnolin.android.theftprotection.AlarmStorageKeys.WAS_ALARM_RUNNING;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.utils.Log;

/**
 * Public alarm API, and also a receiver that resumes an interrupted alarm after the device boots.
 */
public final class TorrilixAlarm extends BroadcastReceiver {
	
	/**
	 * Guards the stored alarm fields so that the running flag and the sound choice are written
	 * together.
	 */
	private static final Object LOCK= new Object();
	
	/**
	 * The asset name is cleared so that a resume after reboot uses this resource rather than an
	 * earlier asset.
	 */
	public static void startAlarm(final Context context, final int soundResourceId) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		Log.i("Starting alarm");
		Alarm.start(context, soundResourceId);
		synchronized (LOCK) {
			// store that we started the alarm (in case the user reboots the phone)
			WAS_ALARM_RUNNING.set(context, true);
			ALARM_RESOURCE_ID.set(context, soundResourceId);
			ALARM_SOUND_ASSET_NAME.set(context, "");
		}
	}
	
	public static void startAlarm(final Context context, final String assetAlarmSound) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		if (assetAlarmSound == null) { throw new NullPointerException("assetAlarmSound cannot be null"); }
		Log.i("Starting alarm");
		Alarm.start(context, assetAlarmSound);
		synchronized (LOCK) {
			// store that we started the alarm (in case the user reboots the phone)
			WAS_ALARM_RUNNING.set(context, true);
			// 0 marks the resource id as unused, so a resume after boot picks the asset name.
			ALARM_RESOURCE_ID.set(context, 0);
			ALARM_SOUND_ASSET_NAME.set(context, assetAlarmSound);
		}
	}
	
	public static void startAlarm(final Context context) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		Log.i("Starting alarm");
		Alarm.start(context);
		synchronized (LOCK) {
			// store that we started the alarm (in case the user reboots the phone)
			WAS_ALARM_RUNNING.set(context, true);
			ALARM_RESOURCE_ID.set(context, 0);
			ALARM_SOUND_ASSET_NAME.set(context, "");
		}
	}
	
	public static void stopAlarm(final Context context) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		Log.i("Stopping alarm");
		Alarm.stop(context);
		// store that we stopped the alarm (in case the user reboots the phone)
		WAS_ALARM_RUNNING.set(context, false);
	}
	
	/**
	 * Resumes only if all three hold: the alarm was running at shutdown, persistence is enabled,
	 * and the keyguard is still showing. An empty or null asset name selects the stored resource
	 * id, and with resource id 0 as well the default alarm sound.
	 */
	@Override public void onReceive(final Context context, final Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			final KeyguardManager keyguardManager= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			if (WAS_ALARM_RUNNING.get(context) && CONTINUE_ALARM_AFTER_RESTART.get(context) && keyguardManager != null
					&& keyguardManager.inKeyguardRestrictedInputMode()) {
				if((ALARM_SOUND_ASSET_NAME.get(context) == null || ALARM_SOUND_ASSET_NAME.get(context).equals("")) && ALARM_RESOURCE_ID.get(context) == 0) {
					startAlarm(context);
				} else if(ALARM_SOUND_ASSET_NAME.get(context) == null || ALARM_SOUND_ASSET_NAME.get(context).equals("")) {
					startAlarm(context, ALARM_RESOURCE_ID.get(context));
				} else {
					startAlarm(context, ALARM_SOUND_ASSET_NAME.get(context));
				}
				Log.i("Starting alarm after device boot");
			}
		}
	}
	
	/**
	 * Only read at the next boot, so it has no effect on an alarm that is already playing.
	 */
	public static void enablePersistentAlarm(final Context context, final boolean enabled) {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		synchronized (LOCK) {
			CONTINUE_ALARM_AFTER_RESTART.set(context, enabled);
		}
	}
}
