/*
 * Starts the main screen once when a stored flag asks for it, then clears the flag so that later
 * calls only log. The activity class comes from BasicMainScreen.getConcreteClass, so that class
 * must be set before this runs.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.content.Context;
import android.content.Intent;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.internal.utils.Log;

public final class GuiForceLauncher {

	private GuiForceLauncher() {
	}

	private static void launchMainScreen(Context context) {
		Intent intent = new Intent(context, BasicMainScreen.getConcreteClass());
		// FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void forceLaunchGuiIfNecessary(Context context) {
		if (EndConsumerGuiStorage.LAUNCH_GUI_AT_NEXT_PROCESS_START.get()) {
			Log.i("Force-launching GUI");
			launchMainScreen(context);
			// The flag is cleared after startActivity returns; if that call throws, the flag stays
			// set.
			EndConsumerGuiStorage.LAUNCH_GUI_AT_NEXT_PROCESS_START.set(false);
		}
		else {
			Log.i("Not force-launching GUI");
		}
	}
}
