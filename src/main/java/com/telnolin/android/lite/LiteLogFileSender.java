package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.common.EndConsumerLogFileSender;

/**
 * Log sender for the lite app. The log file is always encrypted, with a password taken from the
 * native library.
 */
final class LiteLogFileSender extends EndConsumerLogFileSender
{
	LiteLogFileSender(Context context)
	{
		super(context);
	}

	@Override
	protected String getDestinationEmailAddress()
	{
		return "support@vendor.example";
	}

	@Override
	protected String getFileNameWithoutEnding()
	{
		return "TORRILIX mobile.security log";
	}

	@Override
	protected String getLicenseInformation()
	{
		return "";
	}

	@Override
	protected String getAppSpecificInformation()
	{
		return "";
	}

	@Override
	protected String getPasswordForEncryption()
	{
		// Provided by the native torrilix_android_lite library.
		return getLogPasswordImpl();
	}

	/**
	 * Resolved in torrilix_android_lite, which LiteInitialization loads. A call before that load
	 * throws UnsatisfiedLinkError.
	 */
	private static native String getLogPasswordImpl();

	@Override
	protected boolean encryptLogFile()
	{
		return true;
	}
}
