package com.telnolin.android.theftprotection;

import android.content.Context;

/** This class has been deprecated. Use {@link TorrilixDeviceLockerPassword} instead. */
@Deprecated
public final class TorrilixPassword
{
	/**
	 * Not instantiable; only static forwarding methods remain.
	 */
	private TorrilixPassword() { }
	
	/** This method has been deprecated. Use {@link TorrilixDeviceLockerPassword#savePassword(Context, String)} instead. */
	public static void savePassword(final Context context, final String password)
	{
		// Every method forwards its arguments unchanged to TorrilixDeviceLockerPassword, so
		// behaviour, including null handling, is defined there.
		TorrilixDeviceLockerPassword.savePassword(context, password);
	}

    /** This method has been deprecated. Use {@link TorrilixDeviceLockerPassword#equalsSavedPassword(Context, String)} instead. */
    public static boolean equalsSavedPassword(final Context context, final String candidate)
	{
		return TorrilixDeviceLockerPassword.equalsSavedPassword(context, candidate);
	}
    
    /** This method has been deprecated. Use {@link TorrilixDeviceLockerPassword#clearPassword(Context)} instead. */
    public static void clearPassword(Context context)
    {
    	TorrilixDeviceLockerPassword.clearPassword(context);
    }
    
    /** This method has been deprecated. Use {@link TorrilixDeviceLockerPassword#isPasswordSaved(Context)} instead. */
    public static boolean isPasswordSaved(final Context context)
    {
    	return TorrilixDeviceLockerPassword.isPasswordSaved(context);
    }
}
