package com.telnolin.android.continuousexecution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.internal.utils.Log;

/**
 * Receives the boot and user-present broadcasts. Receiving them is what starts the app's process;
 * subclasses add what is to be done then.
 */
public class TorrilixAutoStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("Auto start: " + intent.getAction());
	}
}
