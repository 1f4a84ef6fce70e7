/*
 * Broadcast receiver that runs its parent's handling and then starts the application's background
 * initialization through the static application instance.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.Intent;

/**
 * This broadcast receiver initializes the application.
 */
public class TorrilixAutoStart extends com.telnolin.android.continuousexecution.TorrilixAutoStart
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

        // Android runs Application.onCreate before any receiver, so the static instance is already
        // set here.
        TorrilixApplication.getApplication().initializeApp(context);
	}
}
