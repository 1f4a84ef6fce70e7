/*
 * Lists the permissions the lite app asks for. One set is always required and depends on the
 * device's API level and the theft-protection state; the on-demand set is fixed to fine location
 * and camera.
 */
package com.telnolin.android.lite;

import android.os.Build;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.ArrayList;
import java.util.Arrays;

class LitePermissionUtilities extends PermissionUtilities
{
	@Override
	protected String[] doGetAlwaysRequiredPermissions()
	{
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; otherwise
		// the conditional add calls below would throw UnsupportedOperationException.
		ArrayList<String> permissions = new ArrayList<String>(Arrays.asList(
				android.Manifest.permission.READ_PHONE_STATE));

		if (Build.VERSION.SDK_INT < 23)
		{
			permissions.add(android.Manifest.permission.GET_ACCOUNTS);
		}

		if (Build.VERSION.SDK_INT < 30)
		{
			permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		}

		if (Build.VERSION.SDK_INT >= 33 /*Build.VERSION_CODES.TIRAMISU*/)
		{
			permissions.add(android.Manifest.permission.POST_NOTIFICATIONS);
		}

		// The SMS and fine-location permissions are added only when full theft protection is on
		// and both the remote-control and device-locker passwords are saved. Example: API 33 with
		// all three true gives six, READ_PHONE_STATE, POST_NOTIFICATIONS and these four; API 29
		// without theft protection gives three.
		if (TorrilixApplication.hasFullTheftProtection()
				&& TorrilixRemoteControlPassword.isPasswordSaved(TorrilixApplication.getContext())
				&& TorrilixDeviceLockerPassword.isPasswordSaved(TorrilixApplication.getContext()))
		{
			permissions.add(android.Manifest.permission.READ_SMS);
			permissions.add(android.Manifest.permission.SEND_SMS);
			permissions.add(android.Manifest.permission.RECEIVE_SMS);
			permissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
		}

		return permissions.toArray(new String[permissions.size()]);
	}

	@Override
	protected String[] doGetOnDemandPermissions()
	{
		return new String[]
		{
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.CAMERA
		};
	}
}
