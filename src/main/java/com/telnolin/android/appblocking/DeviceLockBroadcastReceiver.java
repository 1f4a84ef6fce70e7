/*
 * Reacts to screen-off broadcasts according to the BLOCK_APPS_IF_SCREEN_IS_OFF setting. With the
 * setting on, it re-locks temporarily opened apps; with it off, it clears the app that was
 * unlocked until the next app starts. Any other action is only logged.
 */
package com.telnolin.android.appblocking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.telnolin.android.internal.utils.Log;

public class DeviceLockBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i("onReceive " + action);
		
		if (TorrilixAppBlocker.BLOCK_APPS_IF_SCREEN_IS_OFF.get(context) && action.equals(Intent.ACTION_SCREEN_OFF)) {
			
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// Checked again at handling time, so apps are re-locked only if the device is still
			// not interactive.
			boolean isScreenOn = powerManager.isInteractive();
			
			if (!isScreenOn) {
				TorrilixAppBlocker.setAppsIntoLockStatus();
			}
		} else if (!TorrilixAppBlocker.BLOCK_APPS_IF_SCREEN_IS_OFF.get(context) && action.equals(Intent.ACTION_SCREEN_OFF)) {
			// Screen turned off: forget the app unlocked until the next app is started
			String unlockAppUntilDeviceIsNotSleepAppPackageName = "";
			TorrilixAppBlocker.UNLOCKED_APP_TILL_NEXT_APP_IS_STARTED.set(context, unlockAppUntilDeviceIsNotSleepAppPackageName);
		}
	}
}
