/*
 * Application entry point that configures the shared lite base with its fixed identifiers and
 * debugging turned off.
 */
package com.telnolin.android.app.lite;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.lite.BasicLiteApplication;

public final class StandardLiteApplication extends BasicLiteApplication {
	public StandardLiteApplication() {
		super("imsa-lite", "IMS", TorrilixApplication.DebugOptions.NO_DEBUG);
	}
}
