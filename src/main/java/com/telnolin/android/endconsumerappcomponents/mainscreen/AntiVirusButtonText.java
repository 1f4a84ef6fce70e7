/*
 * Builds the anti-virus main-screen button text from the malware scanner's state. While no scan
 * runs, it reports the most recent of four stored scan times. While a scan runs, it shows a
 * message that depends on the current scan reason. get simply delegates to the private builder.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.content.Context;

import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TextForRelativeTimeGetter;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class AntiVirusButtonText
{
	private AntiVirusButtonText()
	{
	}

	private static String createAntiVirusExtraTextFirstLine(Context context)
	{
		// A null progress means no scan is running, so the text describes past scans.
		if (TorrilixMalwareDetection.getCurrentScanProgress() == null)
		{
			Long[] longs = new Long[] {LastScanTimes.getLastScanTimeAutomaticAppOnly(),
					LastScanTimes.getLastScanTimeAutomaticFull(),
					LastScanTimes.getLastScanTimeOnDemandAppOnly(),
					LastScanTimes.getLastScanTimeOnDemandFull()};
			List<Long> scanTimes = Arrays.asList(longs);
			// The newest of the automatic and on-demand, app-only and full scan times wins. For
			// example, {0, 1000, 0, 500} yields 1000, and the result is 0 only when every stored
			// time is 0.
			long lastScanTime = Collections.max(scanTimes);
			if (lastScanTime == 0)
			{
				// App never scanned.
				return context.getString(R.string.scan_menu_entry_never_scanned);
			}
			else
			{
				// Show last scan time
				return TextForRelativeTimeGetter.getTextForRelativeTime(context.getString(R.string.scan_menu_entry_last_scan_info),
						new Date(lastScanTime));
			}
		}
		else if (ScanReason.getCurrent() == ScanReason.ON_DEMAND_FULL ||ScanReason.getCurrent() == ScanReason.AUTOMATIC_FULL)
			return context.getString(R.string.full_scan_running);
		else if (ScanReason.getCurrent() == ScanReason.ON_DEMAND_APP_ONLY ||ScanReason.getCurrent() == ScanReason.AUTOMATIC_APP_ONLY)
			return context.getString(R.string.app_scan_running);
		else
			return context.getString(R.string.anti_virus_main_screen_button_scan_progress);
	}

	public static String get(Context context)
	{
		return createAntiVirusExtraTextFirstLine(context);
	}

}
