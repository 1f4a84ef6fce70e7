/*
 * Formats a date as a relative time span measured from the current clock, such as "Yesterday", and
 * puts it into a format string that has one string parameter. The first letter is capitalised only
 * when the placeholder opens the format. An empty span, or a format the argument cannot fill,
 * gives an empty string so that nothing is displayed.
 */
package com.telnolin.android.guicomponents;

import android.text.format.DateUtils;

import com.telnolin.android.internal.utils.Log;

import java.util.Date;
import java.util.Locale;
import java.util.MissingFormatArgumentException;

public final class TextForRelativeTimeGetter {

	private TextForRelativeTimeGetter() {
	}

	public static String getTextForRelativeTime(String formatWithOneStringParameter, Date date) {
		// A minimum resolution of 0 lets DateUtils choose its own unit. Only the literal "%1$s" at
		// index 0 counts as "placeholder first".
		String strFromDateUtils = (String) DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), 0);

		if (strFromDateUtils != null && strFromDateUtils.length() > 0) {
			String wordToUse;
			// For example, "%1$s" with "Yesterday" keeps "Yesterday", while "Updated %1$s" gives
			// "Updated yesterday".
			if (formatWithOneStringParameter.startsWith("%1$s")) {
				wordToUse = strFromDateUtils.substring(0, 1).toUpperCase(Locale.getDefault());
			}
			else {
				wordToUse = strFromDateUtils.substring(0, 1).toLowerCase(Locale.getDefault());
			}
			wordToUse += strFromDateUtils.substring(1);

			try {
				return String.format(Locale.getDefault(), formatWithOneStringParameter, wordToUse);
			}
			catch (MissingFormatArgumentException e) {
				Log.e("Cannot get correct time string for " + formatWithOneStringParameter, e);
				return ""; // do not display anything
			}
		}

		return ""; // do not display anything
	}
}
