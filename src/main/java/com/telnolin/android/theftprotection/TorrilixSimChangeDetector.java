package com.telnolin.android.theftprotection;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.telnolin.android.internal.theftprotection.CurrentSim;
import com.telnolin.android.internal.theftprotection.SimChangePreferenceKeys;
import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.List;

/**
 * Detects when the current SIM card changes, that is when the phone starts using a different SIM card. 
 */
public final class TorrilixSimChangeDetector 
{
	// Protect this variable by LOCK_APPLICATION_CONTEXT
	private static Context applicationContext;

	/** 
	 * Callback for SIM-card detection events.
	 */
	public interface Listener
	{
		/**
		 * Called if the device's current SIM card changed, that is if the phone with the device uses a
		 * different SIM card after the method invocation.
		 * <p>
		 * This method is called on the handler specified when TorrilixSimChangeDetector was initialized.
		 * This means, you need to make sure that the corresponding Handler always processes messages. Otherwise, the callback will
		 * only be called when those messages are processed.
		 * </p>
		 * <p>
		 * The method is only called if SIM-change detection has been {@link TorrilixSimChangeDetector#enable(boolean) enabled}.
		 * </p>
		 * @param previousSimCardId Identifier of old SIM card.
		 * @param currentSimCardId The current SIM identifier.
		 */
		void onSimChanged(String previousSimCardId, String currentSimCardId);

        /** Invoked if permission required for the operation is not available.
         * @param permissionName android permission name, for example Manifest.permission.READ_PHONE_STATE
         */
        void onPermissionNotAvailable(final String permissionName);
	}

	/**
	 * Static, so registered listeners live as long as the class is loaded and are shared by all
	 * callers.
	 */
	private static final SafeListenerCollection<Listener> LISTENERS = SafeListenerCollection.newInstance();

	/**
	 * Guards the public methods: throws until initialize has stored a context.
	 */
	private static void checkInitializeCalled()
	{
		synchronized(LOCK_APPLICATION_CONTEXT)
		{
			if(null == applicationContext)
			{
				throw new TorrilixSimChangeDetectorNotInitializedException();
			}
		}
	}

	private static void checkManifest()
	{
		// Below API 23 a missing READ_PHONE_STATE can only come from the manifest, so it throws.
		// From API 23 it is a runtime permission that may not be granted yet, so listeners are
		// notified instead.
		boolean permissionAvailable = TorrilixPermissionChecker.hasOwnAppPermission(applicationContext, Manifest.permission.READ_PHONE_STATE);
		if(!permissionAvailable)
		{
			if (Build.VERSION.SDK_INT < 23) {
				throw new ManifestRequirementsNotMetException(Manifest.permission.READ_PHONE_STATE);
			} else {
				notifyListenersPermissionNotAvailable();
			}
		}

		PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(applicationContext);
		// Without package info the Application subclass check is skipped.
		if(null == packageInfo)
			return;

		if(!CommonManifestChecker.hasApplicationSubclass(packageInfo))
			Log.w("There is no <application> tag in your manifest file. You are encouraged to put your TorrilixSimChangeDetector.initialize "
					+ "call into an Application subclass.");
	}


    private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	private static ActivityInfo getSimReceiverInfo(PackageInfo packageInfo)
	{
		final ActivityInfo[] activityInfos = packageInfo.receivers;
		for(final ActivityInfo info : activityInfos)
		{
			if(info.name.equals(TorrilixSimReceiver.class.getName()))
			{
				if(!info.enabled)
					throw new ManifestRequirementsNotMetException(TorrilixSimReceiver.class.getName() + " not enabled");
				return info;
			}
		}
		return null;
	}

	private static boolean hasSimReceiverIntent(String action)
	{
		final Intent intent = new Intent(action);
		List<ResolveInfo> infos = applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);
		for(final ResolveInfo info : infos)
		{
			if(null == info.activityInfo)
				continue;
			if(info.activityInfo.name.equals(TorrilixSimReceiver.class.getName()))
			{
				return true;
			}
		}
		return false;
	}

	private static void checkSimReceiverIntent(String action)
	{
		if (deviceHasSimSlot()) {
			if (!hasSimReceiverIntent(action)) {
				if (ACTION_SHUTDOWN.equals(action)) {
					Log.e(action + " not available in manifest (ManifestRequirementsNotMetException)");
				} else {
					throw new ManifestRequirementsNotMetException(action + " intent filter for " + TorrilixSimReceiver.class.getName());
				}
			}
		}
	}

	private final static Object LOCK_APPLICATION_CONTEXT = new Object();
	
	// Disable class instantiation
	private TorrilixSimChangeDetector() { }

	/**
	 * From API 23 this checks the phone count. Earlier versions use a mobile network entry plus a
	 * device id to decide that a slot exists.
	 */
	private static boolean deviceHasSimSlot() {
		TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Starting from Android M we should use getPhoneCount
			return telephonyManager.getPhoneCount() != 0;
		} else {
			// Under Android M if no sim card is in the device's slot: no network info available
			ConnectivityManager connManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNetwork = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(mobileNetwork != null){
				String deviceId = telephonyManager.getDeviceId();
				return deviceId != null;
			}
			return false;

		}
	}

	/**
	 * An absent SIM also counts as ready, so a removed card is compared against the stored id
	 * rather than skipped.
	 */
	private static boolean isSimCardReady() {
		TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
		if(deviceHasSimSlot()){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Starting from Android M we check the SIM state
				return (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) ||
						telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
			} else {
				// Under Android M if no sim card is in the device's slot: no network info available
				boolean hasSimInfo = telephonyManager.getSubscriberId() != null;
				return hasSimInfo || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT;
			}
		} else {
			return false;
		}
	}

	/**
	 * Runs on the handler given to initialize. The stored id is refreshed even while detection is
	 * disabled, so enabling later reports only changes made after that point.
	 */
	private static void checkSimCardChange()
	{
		Log.i("Checking SIM change");

		if(deviceIsShuttingDown)
		{
			// Checking, let alone sending messages while device is shutting down does not help anybody
			Log.w("Device is shutting down");
			return;
		}

		if (!TorrilixPermissionChecker.hasOwnAppPermission(applicationContext, Manifest.permission.READ_PHONE_STATE)){
			Log.w("READ_PHONE_STATE permission not available");
			notifyListenersPermissionNotAvailable();
			return;
		}

		if(isSimCardReady())
		{
			final String currentSimCardId = CurrentSim.get(applicationContext);
			final String previousSimCardId = SimChangePreferenceKeys.PREVIOUS_SIM_CARD_ID.get(applicationContext);

			Log.i("Current: " + currentSimCardId + ", previous: " + previousSimCardId);
			
			// previousSimCardId is the receiver of equals, so it must not be null here.
			if (!previousSimCardId.equals(currentSimCardId))
			{
				Log.i("SIM changed");
				if(SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.get(applicationContext))
				{
					LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
					{
						@Override
						protected void doRun(Listener listener)
						{
							listener.onSimChanged(previousSimCardId, currentSimCardId);
						}
					});
				}
			}
			else
			{
				Log.i("SIM unchanged");
			}
			
			// The current id becomes the new baseline after listeners are notified, so one change
			// is reported only once.
			setCurrentSimCardIdAsNormal();
		}
		else
		{
			Log.w("SIM not ready");
		}
	}

	/**
	 * Volatile because it is read and written from broadcast handling. It is never reset in this
	 * process, so all later checks and baseline writes are skipped.
	 */
	private static volatile boolean deviceIsShuttingDown = false;

	private static void notifyListenersPermissionNotAvailable(){
		LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
		{
			@Override
			protected void doRun(Listener listener)
			{
				listener.onPermissionNotAvailable(Manifest.permission.READ_PHONE_STATE);
			}
		});
	}

	private static void onShutdown()
	{
		deviceIsShuttingDown = true;
	}
	
	/**
	 * Writes the current id back through CurrentSim.set. Skipped without permission or during
	 * shutdown, so the stored baseline is left as it was.
	 */
	private static void setCurrentSimCardIdAsNormal()
	{
		if (!TorrilixPermissionChecker.hasOwnAppPermission(applicationContext, Manifest.permission.READ_PHONE_STATE)){
			Log.w("READ_PHONE_STATE permission not available");
			LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>()
			{
				@Override
				protected void doRun(Listener listener)
				{
					listener.onPermissionNotAvailable(Manifest.permission.READ_PHONE_STATE);
				}
			});
			return;
		}

		if(deviceIsShuttingDown)
		{
			// Do not change the value of the corresponding preference if device is shutting down
			Log.w("Device is shutting down");
			return;
		}
		
		CurrentSim.set(applicationContext, CurrentSim.get(applicationContext));
	}

	private static void setCurrentSimAsNormalIfFirstCall() {
		// The baseline write runs on the first initialization, and again on API 29+ while
		// SIM_UPDATE_ANDROID10 is set. Both flags are updated afterwards, so later starts skip it.
		if (!SimChangePreferenceKeys.SIM_CHANGE_DETECTION_INITIALIZED.get(applicationContext)
				|| (Build.VERSION.SDK_INT >= 29 && SimChangePreferenceKeys.SIM_UPDATE_ANDROID10.get(applicationContext))) {
			TorrilixSimChangeDetector.setCurrentSimCardIdAsNormal();
			SimChangePreferenceKeys.SIM_CHANGE_DETECTION_INITIALIZED.set(applicationContext, true);
			SimChangePreferenceKeys.SIM_UPDATE_ANDROID10.set(applicationContext, false);
		}
	}

	static void onBroadcastReceiverAction(final String action) {
		Log.i(action);
		// QUICKBOOT_POWEROFF is handled the same as a normal shutdown.
		if (action.equals(ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF")) {
			onShutdown();
		} else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
			checkSimCardChange();
		}
	}

	/** 
	 * Initializes SIM-change detection with default {@link Handler}. You should call this method from your
	 * Application subclass.
	 * @param context A good practice is to use an Application Context. 
	 * @throws ManifestRequirementsNotMetException if you miss out on a manifest checkbox
     */
	public static void initialize(Context context)
	{
		initialize(context, new Handler(Looper.getMainLooper()));
	}
	
	/** 
	 * Initializes SIM-change with the given {@link Handler}. You should call this method from your
	 * Application subclass.
	 * @param context A good practice is to use an Application Context.
	 * @param handler The handler on which {@link Listener} are called. Make sure this handler always processes messages.
	 * Otherwise, the method {@link Listener#onSimChanged(String, String)} will only be called when those messages will be processed. 
	 * @throws ManifestRequirementsNotMetException if you miss out on a manifest checkbox
     */
	public static void initialize(final Context context, final Handler handler)
	{
		if(null == context)
			throw new NullPointerException("context cannot be null");
			
		if(null == handler)
			throw new NullPointerException("handler cannot be null");
		
		synchronized(LOCK_APPLICATION_CONTEXT)
		{
			// Later calls return early and keep the first context and handler; the new handler is
			// ignored.
			if(null != applicationContext)
			{
				Log.w("SIM-change detection already initialized, returning");
				return;
			}
			// Initialize before checkManifest
			applicationContext = context;
			
			checkManifest();
			
			// Set inside the lock. A broadcast that arrives before this makes TorrilixSimReceiver
			// throw.
			TorrilixSimReceiver.setHandler(handler);

			// call setCurrentSimAsNormal() only on the first call, or on the first call on Android 10 and later
			setCurrentSimAsNormalIfFirstCall();
		}
	}
	
	/** 
	 * Enables or disables SIM-change detection.
	 */
	public static void enable(boolean enable)
	{
		checkInitializeCalled();
		SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.set(applicationContext, enable);
	}

	/**
	 * Indicates if SIM-change detection is enabled.
	 */
	public static boolean isEnabled()
	{
		checkInitializeCalled();
		return SimChangePreferenceKeys.SIM_CHANGE_DETECTION_ENABLED.get(applicationContext);
	}
	
	/** 
	 * Registers listener to get notifications about the device's SIM card change.
	 */
	public static void registerListener(Listener listener)
	{
		if(null == listener)
			throw new NullPointerException("listener cannot be null");
		checkInitializeCalled();
		LISTENERS.add(listener);
	}

	/** 
	 * Removes listener from the internal list.
	 */
	public static void unregisterListener(Listener listener)
	{
		if(null == listener)
			throw new NullPointerException("listener cannot be null");
		checkInitializeCalled();
		LISTENERS.remove(listener);
	}
}
