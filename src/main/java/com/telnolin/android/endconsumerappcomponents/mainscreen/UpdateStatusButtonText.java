/*
 * Returns the update status line. While no update runs, it gives the time since the last
 * successful update, or a never-updated text when that stored time is 0. During an update, it
 * gives a progress text.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TextForRelativeTimeGetter;

import java.util.Date;

public final class UpdateStatusButtonText
{
	private UpdateStatusButtonText()
	{

	}

	public static String get(Context context)
	{
		String line2;
		// A null progress object means no update is currently running.
		if (CommonAppUpdater.getCurrentUpdateProgress() == null)
		{
			long lastSuccessfulUpdateTime = UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get();
			if (lastSuccessfulUpdateTime == 0)
				line2 = context.getString(R.string.main_menu_update_never_updated);
			else
				line2 = TextForRelativeTimeGetter.getTextForRelativeTime(context.getString(R.string.main_screen_anti_virus_line2), new Date(lastSuccessfulUpdateTime));
		}
		else
			line2 = context.getString(R.string.anti_virus_main_screen_button_update_progress);

		return line2;
	}
}
