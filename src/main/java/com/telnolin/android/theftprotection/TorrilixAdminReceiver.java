/*
 * Receives the system's device-administrator enable and disable broadcasts. It records the new
 * state in the DeviceAdmin singleton, then notifies DeviceAdminReceiverMonitoring with the
 * context. Password changes trigger no action.
 */
package com.telnolin.android.theftprotection;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.internal.theftprotection.DeviceAdminReceiverMonitoring;
import com.telnolin.android.internal.utils.Log;

public final class TorrilixAdminReceiver extends DeviceAdminReceiver {

	@Override public void onEnabled(final Context context, final Intent intent) {
		// The singleton is updated before monitoring is notified.
		DeviceAdmin.getInstance().setActive(true);
		Log.i("onEnabled");
		DeviceAdminReceiverMonitoring.onDeviceAdminEnabled(context);
	}
	
	@Override public void onDisabled(final Context context, final Intent intent) {
		DeviceAdmin.getInstance().setActive(false);
		Log.i("onDisabled");
		DeviceAdminReceiverMonitoring.onDeviceAdminDisabled(context);
	}
	
	@Override public void onPasswordChanged(final Context context, final Intent intent) {
		
	}
}
