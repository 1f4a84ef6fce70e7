/*
 * Registers a web-filtering listener that opens the URL warning screen, backed by the Torrilix
 * database, when an infected page is found. The blocked, blocked-by-user and ignored-by-user
 * callbacks take no action.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.webfiltering.UrlWarningScreen;
import com.telnolin.android.endconsumerappcomponents.webfiltering.UrlWarningScreenTorrilixDatabase;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixWebFilteringListener;
import com.telnolin.android.malwaredetection.InfectedWebPageBlockedEvent;
import com.telnolin.android.malwaredetection.InfectedWebPageFoundEvent;

public final class UrlWarningScreenShower {

	/**
	 * The private constructor means the class is used only through its static init method.
	 */
	private UrlWarningScreenShower() {
		// nothing
	}

	public static void init(final Context context) {
		TorrilixMalwareDetection.registerWebFilteringListener(new TorrilixWebFilteringListener() {

			@Override
			public void onInfectedPageFound(InfectedWebPageFoundEvent event) {
				// Only events whose extra data equals the empty string open the warning screen;
				// events with any other extra data are ignored here.
				if (event.getExtraData().equals("")) {
					UrlWarningScreen.start(context, UrlWarningScreenTorrilixDatabase.class, event);
				}

			}

			@Override
			public void onInfectedPageBlocked(InfectedWebPageBlockedEvent event) {
				// nothing

			}

			@Override
			public void onInfectedPageBlockedByUser(InfectedWebPageFoundEvent event) {
				// nothing

			}

			@Override
			public void onInfectedPageIgnoredByUser(InfectedWebPageFoundEvent event) {
				// nothing

			}

		});
	}
}
