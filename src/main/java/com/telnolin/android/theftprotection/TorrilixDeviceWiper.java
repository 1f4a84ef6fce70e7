/*
 * Erases device data for a chosen scope. External storage is erased by recursively deleting each
 * mount that ExternalMounts reports, and system data through DeviceAdmin.wipeData. Both wipeDevice
 * overloads check the manifest first and wipe external data before internal data. Failures are
 * logged and swallowed, except in the scoped overload, where a SecurityException from the system
 * wipe becomes TorrilixNotDeviceAdministratorException.
 */
package com.telnolin.android.theftprotection;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.AdminReceiverManifestChecker;
import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.internal.utils.Log;

import java.io.File;

@ClassEncryption
@StringEncryption
public final class TorrilixDeviceWiper {
	
	/**
	 * ONLY_EXTERNAL_STORAGE and EVERYTHING run the external wipe; ONLY_SYSTEM and EVERYTHING run
	 * the system wipe.
	 */
	public static enum Scope {
		ONLY_EXTERNAL_STORAGE,
		ONLY_SYSTEM,
		EVERYTHING
	}
	
	private TorrilixDeviceWiper() {}

	/**
	 * Depth-first, so children are removed before the directory itself is deleted. A failed
	 * deletion is only logged and traversal goes on. A null listing returns without trying to
	 * delete dir.
	 */
	private static void eraseDirectory(final File dir) {
		final File[] files= dir.listFiles();
		if (files == null) { return; }
		for (final File file : files) {
		    if (file.isDirectory()) { eraseDirectory(file); }
		    else if (!file.delete()) { Log.d("Could not delete file..."); }
		}
		if (!dir.delete()) { Log.d("Could not delete directory..."); }
	}
	
	private static void wipeExternalData(final Context context) {
		// Each mount has its own try, so a failure on one mount still lets the rest be attempted;
		// an exception from ExternalMounts.get itself reaches the caller.
		for (final String storage : ExternalMounts.get(context)) {
			try { eraseDirectory(new File(storage)); }
			catch (final Exception e) { Log.e("Could not wipe directory " + storage, e); }
		}
	}
	
	/**
	 * Catches what wipeExternalData lets through, namely a failure of ExternalMounts.get.
	 */
	private static void wipeExternalDataSwallowException(final Context context) {
		// swallow exception
		try { wipeExternalData(context); }
		catch (final Exception e) {
			Log.e("Could not retrieve mounted devices", e);
		}
	}
	
	/**
	 * Lets exceptions propagate so each caller decides whether to swallow or translate a
	 * SecurityException.
	 */
	private static void wipeInternalData(final Context context) {
		DeviceAdmin.wipeData(context);
	}
	
	private static void wipeInternalDataSwallowException(final Context context) {
		// swallow exception
		try { wipeInternalData(context); }
		catch (final Exception e) { Log.e("wiping failed", e); }
	}

	/**
	 * Wipes external storage and system data; any failure is logged and swallowed.
	 */
	@Deprecated public static void wipeDevice(final Context context) {
		// Same order as EVERYTHING in the scoped overload, but no exception from either wipe
		// reaches the caller.
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		AdminReceiverManifestChecker.checkManifest(context);
		wipeExternalDataSwallowException(context);
		wipeInternalDataSwallowException(context);
	}
	
	/**
	 * Wiping is only done if the app is a Device Admin, otherwise the method will
	 * throw an TorrilixNotDeviceAdministratorException.
	 */
	public static void wipeDevice(final Context context, final Scope scope) throws TorrilixNotDeviceAdministratorException {
		if (context == null) { throw new NullPointerException("context cannot be null"); }
		if (scope == null) { throw new NullPointerException("scope cannot be null"); }
		AdminReceiverManifestChecker.checkManifest(context);
		
		// For EVERYTHING the external files are already deleted even if the system wipe then
		// throws.
		if (scope.equals(Scope.ONLY_EXTERNAL_STORAGE) || scope.equals(Scope.EVERYTHING)) {
			try { wipeExternalData(context); }
			catch (final Exception e) { Log.e("Could not wipe external data", e); }
		}
		
		if (scope.equals(Scope.ONLY_SYSTEM) || scope.equals(Scope.EVERYTHING)) {
			// Only a SecurityException from the system wipe reaches the caller, rethrown as
			// TorrilixNotDeviceAdministratorException. ONLY_EXTERNAL_STORAGE never throws it.
			try {
				wipeInternalData(context);
			} catch (final SecurityException se) { // likely caused by the app no longer being a device administrator
				Log.e("Could not wipe internal data due to SecurityException; user probably removed app as a device administrator", se);
				throw new TorrilixNotDeviceAdministratorException(se.getMessage());
			} catch (final Exception e) {
				Log.e("Could not wipe internal data", e);
			}
		}
	}
}
