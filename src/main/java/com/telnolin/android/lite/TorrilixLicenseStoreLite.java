/*
 * Holds the lite app's single license store, created once when the class initializes. It is built
 * from the application context, the one license key from BasicLiteApplication and the updater's
 * default database path, in backward-compatible mode.
 */
package com.telnolin.android.lite;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.ikaruslicensing.BackwardCompatibilityOptions;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;

import java.util.Arrays;

public final class TorrilixLicenseStoreLite extends TorrilixLicenseStore
{
	/**
	 * Created when this class is first used, so that use must come after a BasicLiteApplication
	 * has been constructed, or getLicenseKey fails on its null instance.
	 */
	private static final TorrilixLicenseStoreLite INSTANCE = new TorrilixLicenseStoreLite();

	/** CONSTRUCTOR */
	private TorrilixLicenseStoreLite()
	{
		super(
				TorrilixApplication.getContext(),
				Arrays.asList(BasicLiteApplication.getLicenseKey()),
				CommonAppUpdater.getDefaultDatabasePath(),
				BackwardCompatibilityOptions.BACKWARD_COMPATIBLE);
	}

	public static TorrilixLicenseStoreLite getInstance()
	{
		return INSTANCE;
	}
}
