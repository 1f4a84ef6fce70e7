package com.telnolin.android.theftprotection;

/** Thrown if an app attempts to carry out an operation which requires it to be set as device admin.  */
public final class TorrilixNotDeviceAdministratorException extends Exception
{
	private static final long serialVersionUID = -7717359967044231077L;

	/**
	 * Package-private, so only this package creates it. The given cause is appended to a fixed
	 * prefix.
	 */
	TorrilixNotDeviceAdministratorException(final String cause)
	{
		super("App is not set as device administrator: " + cause);
	}
}
