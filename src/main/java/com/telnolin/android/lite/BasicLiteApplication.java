/*
 * Base application for the lite build. It passes the product code and debug options to the
 * end-consumer base class and keeps the license key. It records itself in a static field so static
 * callers, such as the license store, can read the key. It also gives the base class a
 * LiteInitialization and reads the EULA and privacy URLs from string resources.
 */
package com.telnolin.android.lite;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppInitialization;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;

public abstract class BasicLiteApplication extends TorrilixEndConsumerApplication
{
	private final String licenseKey;

	private static BasicLiteApplication instance;

	protected BasicLiteApplication(String productCode, String licenseKey, DebugOptions debugOptions)
	{
		super(productCode, debugOptions);

		this.licenseKey = licenseKey;

		// Each construction overwrites the static instance, so getLicenseKey reports the key of
		// the most recently constructed application.
		instance = this;
	}

	public static String getLicenseKey()
	{
		// Before any constructor has run, instance is null and this throws NullPointerException.
		return instance.licenseKey;
	}

	@Override
	protected EndConsumerAppInitialization getInitialization()
	{
		return new LiteInitialization(this);
	}

	static String getEulaUrl()
	{
		return TorrilixApplication.getContext().getString(R.string.eula_url);
	}

	static String getPrivacyPolicyUrl()
	{
		return TorrilixApplication.getContext().getString(R.string.privacy_policy_url);
	}

	static String getPrivacyDeclarationUrl()
	{
		return TorrilixApplication.getContext().getString(R.string.privacy_delcaration_url);
	}

}
