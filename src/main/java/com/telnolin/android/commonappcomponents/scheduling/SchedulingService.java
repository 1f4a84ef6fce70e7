/*
 * A started service that logs each start request and hands its intent, possibly null, to
 * Scheduler.checkIntent; init starts it from any Context.
 */
package com.telnolin.android.commonappcomponents.scheduling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telnolin.android.internal.utils.Log;

public final class SchedulingService extends Service {
	
	static void init(Context context) {
		context.startService(new Intent(context, SchedulingService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("onCreate");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is reached only through
		// startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is null-checked because Android may restart a service without one.
		Log.i("Scheduling service called: " + (intent != null? intent.toUri(0) : "null intent") + ", flags: " + flags + ", startId: " + startId);
		Scheduler.checkIntent(this, intent);
		return super.onStartCommand(intent, flags, startId);
	}
}
