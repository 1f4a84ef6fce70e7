/*
 * Base Application that keeps a static instance and runs shared start-up work off the main thread.
 * onCreate stores the instance and resets INIT_COMPLETED. initializeApp then starts an AsyncTask
 * whose background step starts CommonAppInitialization and then the subclass's
 * initializeFurtherComponents. Its completion step, on the main thread, ends common initialization
 * and calls finishInitialisationFurtherComponents. The static accessors and feature flags
 * dereference the stored instance, so they need onCreate to have run; each flag is read from
 * resources on every call.
 */
package com.telnolin.android.commonappcomponents;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.telnolin.commonappcomponents.R;

/**
 * Super class of the applications which starts the common initialization in the background.
 */
public abstract class TorrilixApplication extends Application {

	public enum DebugOptions {
		DEBUG, NO_DEBUG
	}

	/**
	 * Set in onCreate; ObservableStorage reads its context through getContext, and so through this
	 * field, when its class loads.
	 */
	private static TorrilixApplication instance;

	/**
	 * Held in statics separate from the instance, so they are null and 0 until setAppName and
	 * setAppIconId are called.
	 */
	private static String staticAppName;
	private static int staticAppIconId;
	private Activity currentActivity = null;

	private final String updateServerProductIdentifier;
	private final DebugOptions debugOptions;

	/**
	 * Constructor which stores product-specific parameters.
	 *
	 * @param updateServerProductIdentifier Product identifier used for update requests.
	 * @param debugOptions                  Whether the app runs in debug mode.
	 */
	protected TorrilixApplication(String updateServerProductIdentifier, DebugOptions debugOptions) {
		this.updateServerProductIdentifier = updateServerProductIdentifier;
		this.debugOptions = debugOptions;
	}

	/**
	 * Sets the static instance and prepares the initialization state.
	 */
	@Override
	public final void onCreate() {
		super.onCreate();
		// Must come before the INIT_COMPLETED write: touching InitialisationStorage loads
		// ObservableStorage, whose static context comes from getContext and therefore from this
		// field.
		instance = this;

		// Marks start-up as unfinished for each new process.
		InitialisationStorage.INIT_COMPLETED.set(false);
	}

	/**
	 * Initializes the application's components in the background.
	 *
	 * @param context A context.
	 */
	public final void initializeApp(Context context) {
		// Each call starts a new task; the package name is passed as its only parameter.
		new InitInBackground(context).execute(getPackageName());
	}

	private class InitInBackground extends AsyncTask<String, Void, Void> {

		private final Context context;
		InitInBackground(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(String... params) {

            // Raises the worker thread's priority while the initialization work runs on it.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	        // params[0] is the package name from initializeApp; the start message combines it with
	        // this task's class name.
	        CommonAppInitialization.startInitialization(context, params[0] + " is starting (" + this.getClass().getName() + ")", debugOptions);

            initializeFurtherComponents();

            return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground returns; common initialization ends
			// before the subclass's finishing hook is called.
			CommonAppInitialization.endInitialization(context);
			finishInitialisationFurtherComponents();
		}
	}

	/**
	 * Abstract method each subclass has to implement to trigger all initializations it needs.
	 * It is called in the background after the common initialization has started.
	 */
	protected abstract void initializeFurtherComponents();

	/**
	 * Called on the main thread after the common initialization has ended.
	 */
	protected abstract void finishInitialisationFurtherComponents();

	/**
	 * @return The application's {@link Context}
	 */
	public static Context getContext() {
		// Returns the application context rather than the instance itself.
		return instance.getApplicationContext();
	}

	protected static TorrilixApplication getApplication() {
		return instance;
	}

	public static String getUpdateServerProductIdentifier() {
		return instance.updateServerProductIdentifier;
	}

	public static Activity getCurrentActivity() {
		return instance.currentActivity;
	}

	/**
	 * True only for DebugOptions.DEBUG as passed to the constructor.
	 */
	public static boolean debugging() {
		return instance.debugOptions == DebugOptions.DEBUG;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		instance.currentActivity = currentActivity;
	}

	public static void setAppName(String appName) {
		staticAppName = appName;
	}

	public static void setAppIconId(int appIconId) {
		staticAppIconId = appIconId;
	}

	public static String getAppName() {
		return staticAppName;
	}

	public static int getAppIconId() {
		return staticAppIconId;
	}

	public static final boolean isT3UpdateAllowed() {
		return getContext().getResources().getBoolean(R.bool.allowT3Update);
	}

	public static final boolean hasUrlFilterForAndroid6AndAbove() {
		return getContext().getResources().getBoolean(R.bool.hasUrlFilterForAndroid6AndAbove);
	}

	public static final boolean hasAppBlocking() {
		return getContext().getResources().getBoolean(R.bool.hasAppBlocking);
	}

	/**
	 * Returns the raw resource integer. hasTheftProtection treats any value above 0 as present and
	 * hasFullTheftProtection accepts only 2, so a value of 1 means protection is present but not
	 * full.
	 */
	public static final int typeOfTheftProtection() {
		return getContext().getResources().getInteger(R.integer.typeOfTheftProtection);
	}

	public static boolean hasTheftProtection() {
		return getContext().getResources().getInteger(R.integer.typeOfTheftProtection) > 0;
	}

	public static boolean hasFullTheftProtection() {
		return getContext().getResources().getInteger(R.integer.typeOfTheftProtection) == 2;
	}

	public static final boolean isAntiSpamUpdateAllowed() {
		return getContext().getResources().getBoolean(R.bool.allowASUpdate);
	}

	public static final boolean isCertificatePinningForUpdatesEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableCertificatePinningForUpdates);
	}

	public static final boolean isCertificatePinningForActivationEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableCertificatePinningForActivation);
	}

	public static final boolean hasInstructionMailForTheftProtection() {
		return getContext().getResources().getBoolean(R.bool.hasInstructionMailForTheftProtection);
	}

	public static final boolean isUninstallButtonInMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableUninstallButtonInMenu);
	}

	public static final boolean isRestartSetupButtonInMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableRestartSetupButtonInMenu);
	}

	public static final boolean isMonitoringSettingInMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableMonitoringSettingInMenu);
	}

	public static final boolean isLicenseAgreementButtonInMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableLicenseAgreementButtonInMenu);
	}

	public static final boolean isUpgradeButtonInMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableUpgradeButtonInMenu);
	}

	public static final boolean isNewsletterMenuEnabled() {
		return getContext().getResources().getBoolean(R.bool.enableNewsLetterMenu);
	}

	public static final String getNewsletterLink() {
		return getContext().getResources().getString(R.string.newsletterLink);
	}

	public static final String getFileNewsletterLink() {
		return getContext().getResources().getString(R.string.fileNewsletterLink);
	}
}
