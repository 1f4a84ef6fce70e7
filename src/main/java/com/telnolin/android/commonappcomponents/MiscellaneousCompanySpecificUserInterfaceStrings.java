/*
 * Supplies localised user-interface texts and a logo resource id through one replaceable instance.
 * Each public final getter calls a protected doGet hook that reads an app string resource. A
 * subclass changes a text by overriding a hook, while callers keep using the getters. set stores
 * the instance that is shared across the process, and get returns it, or null before set is
 * called.
 */
package com.telnolin.android.commonappcomponents;

import com.telnolin.commonappcomponents.R;

public class MiscellaneousCompanySpecificUserInterfaceStrings
{	
	protected String doGetSigQaDescription() {
		return TorrilixApplication.getContext().getString(R.string.information_sigqa_body);
	}	
	protected String doGetUrlWarning() {
		return TorrilixApplication.getContext().getString(R.string.url_warning_text);
	}	
	protected String doGetUninstallConfirmation() {
		return TorrilixApplication.getContext().getString(R.string.uninstall_confirmation);
	}	
	protected String doGetInfectionFoundGoToApp() {
		return TorrilixApplication.getContext().getString(R.string.infection_found_go_to_app);
	}
	protected String doGetSendInfectionToTorrilixExplanation() {
		return TorrilixApplication.getContext().getString(R.string.send_to_torrilix_explanation);
	}
	/**
	 * The format string is filled with the app_name resource directly, so overriding doGetAppTitle
	 * does not change this text.
	 */
	protected String doGetAccessibilityServiceDescription() {
		return String.format(
				TorrilixApplication.getContext().getString(R.string.accessibility_service_dialog_description),
					TorrilixApplication.getContext().getString(R.string.app_name) );
	}
	/**
	 * Like the accessibility text, this fills in app_name directly and not through doGetAppTitle.
	 */
	protected String doGetAppUpgradeDescription() {
		return String.format(
				TorrilixApplication.getContext().getString(R.string.upgrade_description),
					TorrilixApplication.getContext().getString(R.string.app_name) );
	}
	/**
	 * The title goes through doGetAppTitle, so a subclass's override of the app title also carries
	 * into the upgrade title.
	 */
	protected String doGetAppUpgradeTitle() {
		return String.format(
				TorrilixApplication.getContext().getString(R.string.upgrade_title),
					doGetAppTitle() );
	}

	protected String doGetAppTitle() {
		return
				TorrilixApplication.getContext().getString(R.string.app_name);
	}
	/**
	 * Looks up the drawable by name in the app's own package; Resources.getIdentifier returns 0
	 * when no drawable of that name exists.
	 */
	protected int doGetAppLogoId() {
		return TorrilixApplication.getContext().getResources().getIdentifier("logo_torrilix_white", "drawable",
				TorrilixApplication.getContext().getPackageName());
	}

	public final String getSigQaDescription() {
		return doGetSigQaDescription();
	}
	public final String getUrlWarning() {
		return doGetUrlWarning();
	}
	public final String getUninstallConfirmation() {
		return doGetUninstallConfirmation();
	}
	public final String getInfectionFoundGoToApp() {
		return doGetInfectionFoundGoToApp();
	}
	public final String getAppTitle() {
		return doGetAppTitle();
	}
	public final int getAppLogoId() {
		return doGetAppLogoId();
	}
	public final String getSendInfectionToTorrilixExplanation() {
		return doGetSendInfectionToTorrilixExplanation();
	}
	public final String getAppUpgradeDescription() {
		return doGetAppUpgradeDescription();
	}
	public final String getAppUpgradeTitle() {
		return doGetAppUpgradeTitle();
	}
	public final String getAccessibilityServiceDescription() {
		return doGetAccessibilityServiceDescription();
	}

	/**
	 * Shared by set and get; it holds whichever instance was set last.
	 */
	private static MiscellaneousCompanySpecificUserInterfaceStrings staticInstance = null;

	public static void set(MiscellaneousCompanySpecificUserInterfaceStrings instance) {
		staticInstance = instance;
	}

	public static MiscellaneousCompanySpecificUserInterfaceStrings get() {
		return staticInstance;
	}


}
