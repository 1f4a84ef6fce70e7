package com.telnolin.android.guicomponents;

import android.content.Context;

/**
 * This class checks the resource flag that tells whether the two column
 * layout is used for the screen.
 */
@SuppressWarnings("javadoc")
public final class BigScreenChecker {

	private BigScreenChecker() {
		/* prevent instantiation */
	}

	/**
	 * Returns false for a null context instead of failing; otherwise the answer is the
	 * useTwoColumnLayout resource flag.
	 */
	public static boolean deviceHasBigScreen(final Context context) {
		if (context == null) {
			return false;
		}
		final boolean hasBigScreen = context.getResources()
				.getBoolean(R.bool.useTwoColumnLayout);
		return hasBigScreen;
	}
}
