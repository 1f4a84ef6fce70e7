/*
 * Logs screen for the lite build that creates a new LiteLogFileSender on the current activity each
 * time a sender is requested.
 */
package com.telnolin.android.lite;

import com.telnolin.android.commonappcomponents.log.LogFileSender;
import com.telnolin.android.endconsumerappcomponents.common.LogsScreen;

public final class LiteLogsScreen extends LogsScreen
{
	@Override
	protected LogFileSender getLogFileSender()
	{
		return new LiteLogFileSender(getActivity());
	};
}
