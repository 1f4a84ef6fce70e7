/*
 * Abstract source of settings text that LogFileSender appends to its support report.
 */
package com.telnolin.android.commonappcomponents.log;

import android.content.Context;

public abstract class SettingsDump
{
	public SettingsDump()
	{
		super();
	}

	public abstract String dumpSettings(Context context);
}
