/*
 * Lite-build hooks that the end-consumer base class calls during app start-up. They run custom
 * setup, register a receiver and supply the lite versions of screens, the settings dump,
 * permissions, the license store and the access checker. performCustomInitialization first loads
 * the native torrilix_android_lite library, which LiteLogFileSender's native password method
 * needs, and then hooks the end of first-run setup to start an update. Several getters return null
 * or fixed values, such as an empty license text, device id "0" and isAppLicensed false. The
 * stored context is used for resources, toasts, starting updates and registering the receiver.
 */
package com.telnolin.android.lite;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.torrilix.mobile.security.UssdBlock;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.WifiConnectionChecker;
import com.telnolin.android.commonappcomponents.appupgrade.AppUpgraderReceiver;
import com.telnolin.android.commonappcomponents.log.SettingsDump;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppInitialization;
import com.telnolin.android.endconsumerappcomponents.TorrilixSafetyStatusCircleController;
import com.telnolin.android.endconsumerappcomponents.UrlWarningScreenShower;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeQrCodeScanner;
import com.telnolin.android.endconsumerappcomponents.apkupdate.CheckAppVersionTask;
import com.telnolin.android.endconsumerappcomponents.common.ObservationScreen;
import com.telnolin.android.endconsumerappcomponents.common.SettingsScreen;
import com.telnolin.android.endconsumerappcomponents.safetystatus.LicenseTextProvider;
import com.telnolin.android.endconsumerappcomponents.safetystatus.SafetyStatusCircleController;
import com.telnolin.android.endconsumerappcomponents.ussd.StandardUssdActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.InfectionList;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.guicomponents.mainscreen.SystemSafetyStatusHandling;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.guicomponents.setup.SetupActivityOrderImplementation;
import com.telnolin.android.ikaruslicensing.EndConsumerAccess;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessCheckerImplementation;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.CustomWebFiltering;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LiteInitialization extends EndConsumerAppInitialization
{
	private final Context context;
	/**
	 * Holds the receiver registered in registerAdditionalRegisters and stays null until that
	 * method runs.
	 */
	private AppUpgraderReceiver appUpgraderReceiver;

	LiteInitialization(Context context)
	{
		this.context = context;
	}

	@Override
	protected void performCustomInitialization()
	{
		// Must run before any native method of the lite library is called; if the library cannot
		// be found, this throws UnsatisfiedLinkError.
		System.loadLibrary("torrilix_android_lite");

		// The listener is added only while first-run setup is incomplete, so once setup has
		// finished, later starts do not trigger the post-setup update.
		if (!EndConsumerGuiStorage.SETUP_COMPLETED.get())
		{
			SetupActivityOrder.getInstance().addListener(new SetupActivityOrder.Listener()
			{
				@Override
				public void onSetupFinished()
				{
					// On API levels below 23, web filtering is switched on when setup ends.
					if(android.os.Build.VERSION.SDK_INT < 23)
					{
						MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(true);
					}

					// A null progress means no update is running, so a second update is not
					// started while one is in progress.
					if (CommonAppUpdater.getCurrentUpdateProgress() == null)
					{
						// If the Wi-Fi check refuses the attempt, the update is skipped; the user
						// sees a long toast and the skip is logged.
						if (WifiConnectionChecker.isConnectionAttemptAllowed(context))
						{
							CommonAppUpdater.startManual(context);
						}
						else
						{
							Toast.makeText(context, context.getString(R.string.update_not_started_wifi_disabled), Toast.LENGTH_LONG).show();
							Log.i("Did not start update because there is no Wi-Fi connection");
						}
					}
				}

				@Override
				public void onMainInitializedFinished()
				{

				}

				@Override
				public void onAllPoliciesAccepted()
				{

				}
			});
		}

		// The recurring app-version check is scheduled on each initialization, but only when full
		// theft protection is available.
		if (TorrilixApplication.hasFullTheftProtection()){
			Scheduler.scheduleRecurringImmediately(context, CheckAppVersionTask.class);
		}

		// Written on every initialization, so automatic updates are on after each start, whatever
		// value was stored before.
		UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.set(true);
	}

	@Override
	protected boolean performCustomPermissionDependendInitialization()
	{
		UrlWarningScreenShower.init(context);
		TorrilixActivationCodeQrCodeScanner.init();

		TheftProtectionStorage.LOCK_DEVICE_ON_SIM_CHANGE.set(TheftProtectionStorage.LOCK_DEVICE_ON_SIM_CHANGE.get());

		// Reports success unconditionally; none of the steps above has a failure path here.
		return true;
	}

	@Override
	protected LicenseTextProvider doGetLicenseTextProvider()
	{
		return new LicenseTextProvider()
		{
			@Override
			public String getLicenseStatusString(Context context)
			{
				return "";
			}

			@Override
			public boolean addUpgradeLink()
			{
				return false;
			}
		};
	}

	@Override
	protected SafetyStatusCircleController doGetSafetyStatusCircleController()
	{
		return new TorrilixSafetyStatusCircleController();
	}

	@Override
	protected int doGetAppIconId()
	{
		return R.drawable.logo_torrilix_white;
	}

	@Override
	protected String doGetDeviceIdentification()
	{
		return "0";
	}

	@Override
	protected String doGetAppName()
	{
		return context.getString(R.string.app_name);
	}

	@Override
	protected List<String> doGetLicenseProductTypes()
	{
		return new ArrayList<>();
	}

	@Override
	protected TorrilixLicenseStore getLicenseStore()
	{
		return TorrilixLicenseStoreLite.getInstance();
	}

	@Override
	protected Class<? extends TorrilixDeviceLocker.InformationActivity> doGetLockInfoScreenClass()
	{
		return null;
	}

	@Override
	protected Class<? extends TorrilixFragment> doGetUpgradeScreenClass()
	{
		return null;
	}

	@Override
	protected Class<? extends TorrilixFragment> doGetUpdateScreenClass()
	{
		return null;
	}

	@Override
	protected CustomWebFiltering getCustomWebFiltering()
	{
		return null;
	}

	@Override
	protected EndConsumerAccessCheckerImplementation doGetAccessCheckerImplementation()
	{
		return new EndConsumerAccessCheckerImplementation()
		{
			@Override
			protected EndConsumerAccess doGetAccess()
			{
				// Full access whose end date is Date(Long.MAX_VALUE), about 292 million years
				// after 1970, so in practice the access never expires.
				return EndConsumerAccess.createFull(new Date(Long.MAX_VALUE));
			}
		};
	}

	@Override
	protected boolean isAppLicensed()
	{
		return false;
	}

	@Override
	protected Class<? extends StandardUssdActivity> doGetStandardUssdActivityClass()
	{
		return UssdBlock.class;
	}

	@Override
	protected Class<? extends TorrilixFragment> doGetAppUpgradeUssdNotificationClickTarget()
	{
		return ObservationScreen.class;
	}

	@Override
	protected Class<? extends TorrilixFragment> doGetObservationScreenClass()
	{
		return SettingsScreen.class;
	}

	@Override
	protected SettingsDump doGetSettingsDumper()
	{
		return new LiteSettingsDump();
	}

	@Override
	protected BasicMainScreen.LayoutBuilderFactory doGetMainScreenLayoutBuilderFactory()
	{
		return new BasicMainScreen.LayoutBuilderFactory()
		{
			@Override
			protected BasicMainScreen.LayoutBuilder doCreateLayoutBuilder(BasicMainScreen mainScreen)
			{
				return new MainScreenLayoutBuilderLite(mainScreen);
			}
		};
	}

	@Override
	protected SystemSafetyStatusHandling doGetSystemSafetyStatusHandling()
	{
		return new SystemSafetyStatusHandlingLite();
	}

	@Override
	protected PermissionUtilities doGetPermissionUtilsImplementation()
	{
		return new LitePermissionUtilities();
	}

	@Override
	protected SetupActivityOrderImplementation doGetSetupActivityOrderImplementation()
	{
		return new SetupActivityOrderImplementationLite();
	}

	@Override
	protected int doGetAppIconIdForNotification()
	{
		// Reuses the main app icon, so notifications show the same drawable as the app.
		return doGetAppIconId();
	}

	@Override
	protected void registerAdditionalRegisters()
	{
		this.appUpgraderReceiver = new AppUpgraderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// These package broadcasts carry a package: URI, and an IntentFilter without a data scheme
		// matches only intents without data, so the receiver fires only because this scheme is
		// set.
		filter.addDataScheme("package");
		context.registerReceiver(appUpgraderReceiver, filter);
	}

	@Override
	protected InfectionList.ItemFactory doGetInfectionListItemFactory()
	{
		return new InfectionListItemFactoryLite();
	}

	@Override
	protected Map<Integer, Integer> doGetLicenseReminderTimes()
	{
		// Three entries, keys 1, 7 and 14, each mapped to 1. A HashMap has no iteration order, so
		// a consumer cannot rely on the keys coming out sorted.
		Map<Integer, Integer> reminderSettings = new HashMap<>();

		reminderSettings.put(1, 1);
		reminderSettings.put(7, 1);
		reminderSettings.put(14, 1);

		return reminderSettings;
	}
}
