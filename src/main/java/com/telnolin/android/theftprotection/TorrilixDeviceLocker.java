package com.telnolin.android.theftprotection;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.theftprotection.DeviceLockerManifestChecker;
import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.password.NoTorrilixPasswordAvailableException;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * Provides functionality for locking the device with Torrilix. 
 */
@ClassEncryption
@StringEncryption
public final class TorrilixDeviceLocker {

	public static final class Android3NotSupportedException extends RuntimeException {
		private static final long serialVersionUID = 6982858278972075596L;

		/**
		 * Private, so only this class can throw it.
		 */
		private Android3NotSupportedException() {
			super("Android 3 is not supported");
		}
	}

	public static final class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction() == null
					|| !intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				return;
			}
			final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isScreenOn()) {
				onUserEnteredCorrectPasswordOrEnforcedUnlock(context);
			}
		}
	}

	public static final class NotInitializedException extends RuntimeException {
		private static final long serialVersionUID = -3287110786153472985L;

		/**
		 * Private, so only this class can throw it.
		 */
		private NotInitializedException(final String details) {
			super(details);
		}
	}

	public abstract static class InformationActivity extends Activity {

		private static final long SCREEN_CHECK_FREQUENCY_MILLISECONDS = 50;

		private final Handler handler = new Handler(Looper.getMainLooper());

		private final UnlockListener unlockListener = new UnlockListener() {

			@Override
			public void onDeviceUnlocked(final Context context) {
				// Stops the screen poll too; removeCallbacksAndMessages(null) drops every pending
				// post on this handler.
				finish();
				handler.removeCallbacksAndMessages(null);
			}
		};

		private final Runnable screenTurnedOnRunnable = new Runnable() {

			private boolean previous = false;

			@Override
			public void run() {
				final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				final boolean current = powerManager.isScreenOn();
				if (previous != current) {
					final Intent intent = getIntent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				previous = current;
				handler.postDelayed(this, SCREEN_CHECK_FREQUENCY_MILLISECONDS);
			}
		};

		protected InformationActivity() {
			super();
		}

		protected final void forwardToPasswordScreen() {
			finish();
		}

		protected final void launchEmergencyDialer() {
			TorrilixDeviceLocker.launchEmergencyDialer(this);
		}

		@Override
		protected final void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Finishes at once when no lock is wanted, before the layout is set or the listener
			// registered.
			if (!USER_WANTS_DEVICE_TO_BE_LOCKED.get(this)) {
				finish();
				return;
			}
			setContentView(getLayoutId());
			registerUnlockListener(unlockListener);
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			handler.postDelayed(screenTurnedOnRunnable, SCREEN_CHECK_FREQUENCY_MILLISECONDS);
			doOnCreate();
		}

		@Override
		protected final void onDestroy() {
			handler.removeCallbacksAndMessages(null);
			unregisterUnlockListener(unlockListener);
			doOnDestroy();
			super.onDestroy();
		}

		protected void doOnCreate() {
			// Do nothing
		}

		protected void doOnDestroy() {
			// Do nothing
		}

		protected abstract int getLayoutId();
	}

	public abstract static class OldPasswordActivity extends Activity {

		public static final class KeepVisibleService extends Service {

			/**
			 * Matches the fully qualified class name against the services in the manifest; a
			 * missing services array also throws.
			 */
			static void checkManifestDeclaration(final Context context) {
				final ServiceInfo[] components = CommonManifestChecker.getOwnPackageInfo(context).services;
				if (components != null) {
					for (final ServiceInfo serviceInfo : components) {
						if (serviceInfo.name.equals(KeepVisibleService.class.getName())) {
							return;
						}
					}
				}
				throw new ManifestRequirementsNotMetException(KeepVisibleService.class.getName() + " not declared");
			}

			@Override
			public IBinder onBind(final Intent intent) {
				return null;
			}

			@Override
			public void onCreate() {
				final Handler handler = new Handler(
						Looper.getMainLooper());
				handler.post(new Runnable() {

					private static final String EMERGENCY_ACTIVITY_1 = "com.android.phone.OutgoingCallBroadcaster";
					private static final String EMERGENCY_ACTIVITY_2 = "com.android.phone.InCallScreen";
					private static final String EMERGENCY_ACTIVITY_3 = "com.android.phone.EmergencyDialer";

					private boolean isEmergencyCallActive() {
						final ActivityManager activityManager = (ActivityManager) staticContext
								.getSystemService(Context.ACTIVITY_SERVICE);
						// Looks only at the top task; its base activity decides whether an
						// emergency call is in progress.
						final ComponentName name = activityManager.getRunningTasks(1).get(0).baseActivity;
						final String className = name.getClassName();
						return className.equals(EMERGENCY_ACTIVITY_1)
								|| className.equals(EMERGENCY_ACTIVITY_2)
								|| className.equals(EMERGENCY_ACTIVITY_3);
					}

					private void start() {
						if (!isEmergencyCallActive()) {
							final Intent intent = new Intent(staticContext,
									staticOldPasswordActivityClass);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
						}
					}

					@Override
					public void run() {
						final ActivityManager manager = (ActivityManager) getApplicationContext()
								.getSystemService(Context.ACTIVITY_SERVICE);
						final ComponentName name = manager.getRunningTasks(1).get(0).baseActivity;
						// Prefix match on the class name: any activity whose class starts with the
						// package name counts as this app's own screen.
						final boolean currentActivityIsOwnPackage = name.getClassName().startsWith(
								staticContext.getPackageName());
						if (
								TorrilixDeviceLockerPassword.isHashSaved(staticContext)
										&& USER_WANTS_DEVICE_TO_BE_LOCKED.get(staticContext)
										&& !currentActivityIsOwnPackage
										&& !isEmergencyCallActive()
										&& !emergencyDialerLaunchedManually) {
							start();
						}
						// Checks again periodically
						handler.postDelayed(this, 100);
					}
				});
			}
		}

		protected OldPasswordActivity() {
			super();
		}

		protected abstract int getLayoutId();

		protected final void launchEmergencyDialer() {
			TorrilixDeviceLocker.launchEmergencyDialer(this);
		}

		@Override
		protected final void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(getLayoutId());
			final DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			// A limit of 0 removes the screen timeout while the password screen is shown.
			policyManager.setMaximumTimeToLock(new ComponentName(this, TorrilixAdminReceiver.class), 0);
			// The keep-visible service is started only when a hash is saved, the same condition
			// its poll checks.
			if (TorrilixDeviceLockerPassword.isHashSaved(this)) {
				startService(new Intent(this, KeepVisibleService.class));
			}
			final Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			doOnCreate();
		}

		protected void doOnCreate() {
			// Do nothing
		}
	}

	public interface UnlockListener {
		void onDeviceUnlocked(final Context context);
	}

	private static final int ANDROID_3_SDK_VERSION_LOWEST = 11;

	private static final int ANDROID_3_SDK_VERSION_HIGHEST = 13;

	private static final Object LOCK = new Object();

	/**
	 * Prefixes storage keys with the package name, e.g. "USER_WANTS_DEVICE_TO_BE_LOCKED" becomes
	 * "com.telnolin.android.theftprotection.USER_WANTS_DEVICE_TO_BE_LOCKED".
	 */
	private static final String getFullKey(final String suffix) {
		return "com.telnolin.android.theftprotection." + suffix;
	}

	/**
	 * Persisted lock state, false until a lock is requested; survives process restarts.
	 */
	private static final BooleanStorageKey USER_WANTS_DEVICE_TO_BE_LOCKED = StorageKey.newInstance(
			getFullKey("USER_WANTS_DEVICE_TO_BE_LOCKED"),
			false);

	private static final SafeListenerCollection<UnlockListener> UNLOCK_LISTENERS = SafeListenerCollection.newInstance();

	private static Context staticContext;

	private static Class<? extends InformationActivity> staticInformationActivityClass;

	private static Class<? extends OldPasswordActivity> staticOldPasswordActivityClass;

	private static volatile boolean emergencyDialerLaunchedManually = false;

	/**
	 * The flag is set after the dialer starts and cleared by a 5000 ms timer, and is volatile
	 * because the keep-visible poll reads it. The 1 ms tick does nothing; only the finish matters.
	 */
	private static void launchEmergencyDialer(final Context context) {
		final Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);

		// Keeps the lock screen from being brought back for a few seconds
		emergencyDialerLaunchedManually = true;
		new CountDownTimer(5000, 1) {

			@Override
			public void onFinish() {
				emergencyDialerLaunchedManually = false;
			}

			@Override
			public void onTick(final long millisUntilFinished) {
				// Do nothing
			}
		}.start();
	}

	/**
	 * The manifest is checked before anything is stored. A second call only logs, keeping the
	 * first context and activity classes.
	 */
	private static void doInitialize(
			final Context context,
			final Class<? extends InformationActivity> informationActivityClass,
			final Class<? extends OldPasswordActivity> oldPasswordActivityClass)
			throws ManifestRequirementsNotMetException {

		if (Build.VERSION.SDK_INT >= ANDROID_3_SDK_VERSION_LOWEST
				&& Build.VERSION.SDK_INT <= ANDROID_3_SDK_VERSION_HIGHEST) {
			throw new Android3NotSupportedException();
		}

		DeviceLockerManifestChecker.checkManifest(context);

		synchronized (LOCK) {
			if (staticContext != null) {
				Log.w(
						"Multiple initialize calls, returning");
				return;
			}
		}

		staticContext = context;
		staticInformationActivityClass = informationActivityClass;
		staticOldPasswordActivityClass = oldPasswordActivityClass;

		// Restores the screen for a lock that was still active: the information activity without a
		// saved hash, the old password activity with one.
		if (USER_WANTS_DEVICE_TO_BE_LOCKED.get(context)) {
			if (
					informationActivityClass != null
					&& !TorrilixDeviceLockerPassword.isHashSaved(context)) {
				final Intent intent = new Intent(context, informationActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else if (
					oldPasswordActivityClass != null
					&& TorrilixDeviceLockerPassword.isHashSaved(context)) {
				final Intent intent = new Intent(context, oldPasswordActivityClass);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	private static void checkInitialized() throws NotInitializedException {
		synchronized (LOCK) {
			if (staticContext == null) {
				throw new NotInitializedException(
						"TorrilixDeviceLocker not initialized");
			}
		}
	}

	/**
	 * Runs only on a transition from locked to unlocked, so repeated user-present broadcasts after
	 * the first do nothing. A null context falls back to the initialized one; if both are null
	 * nothing happens.
	 */
	private static void onUserEnteredCorrectPasswordOrEnforcedUnlock(
			final Context contextOrNull) {

		final Context context;
		if (contextOrNull == null) {
			context = staticContext;
		} else {
			context = contextOrNull;
		}

		if (context == null) {
			Log.e(
					"Context is null, can not perform actions");
			return;
		}

		if (!USER_WANTS_DEVICE_TO_BE_LOCKED.get(context)) {
			return;
		}

		// The in-memory alarm flag does not survive a process restart, so the stored was-running
		// flag is checked as well.
		synchronized (LOCK) {
			if (lockedWithAlarm
					|| AlarmStorageKeys.WAS_ALARM_RUNNING.get(context)) {
				TorrilixAlarm.stopAlarm(context);
				lockedWithAlarm = false;
			}
		}

		// Cleared before listeners run, so a listener that reads the lock state already sees
		// unlocked.
		USER_WANTS_DEVICE_TO_BE_LOCKED.set(context, false);

		final DevicePolicyManager policyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A limit of 0 removes the 100 ms screen timeout set when locking.
		policyManager.setMaximumTimeToLock(new ComponentName(context, TorrilixAdminReceiver.class), 0);

		UNLOCK_LISTENERS.iterate(new SafeListenerCollection.ListenerTask<UnlockListener>() {

			@Override
			protected void doRun(final UnlockListener listener) {
				listener.onDeviceUnlocked(context);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private static void resetPasswordOrThrow(
			final DevicePolicyManager policyManager,
			final String password)
			throws SecurityException {

		// From API 24 on, the password is changed only when the device has no secure lock yet;
		// with a secure lock or no KeyguardManager, nothing happens. Reads the initialized
		// context, so initialize must have run.
		if (Build.VERSION.SDK_INT >= 24) {
			final KeyguardManager keyguardManager =
					(KeyguardManager) staticContext.getSystemService(Context.KEYGUARD_SERVICE);

			if (keyguardManager != null) {
				if (!keyguardManager.isDeviceSecure()) {
					policyManager.resetPassword(password, 0);
				}// else do nothing
			}// else do nothing
		} else {
			policyManager.resetPassword(password, 0);
		}
	}

	/**
	 * Locks only when not already locked, so a repeated call changes nothing. Order matters: the
	 * 100 ms screen timeout and the stored lock flag are set before the password change, and any
	 * SecurityException from these device policy calls surfaces as
	 * TorrilixNotDeviceAdministratorException.
	 */
	private static void doLock()
			throws TorrilixNotDeviceAdministratorException, NoTorrilixPasswordAvailableException {
		Log.i("Locking");

		if (!TorrilixDeviceLockerPassword.isPasswordSaved(staticContext)) {
			throw new NoTorrilixPasswordAvailableException();
		}
		if (!USER_WANTS_DEVICE_TO_BE_LOCKED.get(staticContext)) {

			try {
				final DevicePolicyManager policyManager = (DevicePolicyManager) staticContext
						.getSystemService(Context.DEVICE_POLICY_SERVICE);
				policyManager.setMaximumTimeToLock(new ComponentName(staticContext, TorrilixAdminReceiver.class), 100);

				USER_WANTS_DEVICE_TO_BE_LOCKED.set(staticContext, true);

				if (!TorrilixDeviceLockerPassword.isHashSaved(staticContext)) {

					// The null check only logs; a null password is still passed on to
					// resetPassword.
					if (TorrilixDeviceLockerPassword.getDecryptedPassword(staticContext) == null) {
						Log.i("Clearing password (setting null)");
					}
					resetPasswordOrThrow(policyManager, TorrilixDeviceLockerPassword
							.getDecryptedPassword(staticContext));
					policyManager.lockNow();

					if (staticInformationActivityClass != null) {
						final Intent activityIntent = new Intent(
								staticContext, staticInformationActivityClass);
						final int flags = Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
						activityIntent.addFlags(flags);
						staticContext.startActivity(activityIntent);
					}
				} else {

					// With a saved hash the password becomes the hash and lockNow is not called
					// here; only the 100 ms timeout set above bounds the time until the screen
					// locks. With no OldPasswordActivity class, only the timeout and the stored
					// flag change.
					if (staticOldPasswordActivityClass != null) {
						resetPasswordOrThrow(policyManager, TorrilixDeviceLockerPassword.getHash(staticContext));
						final Intent activityIntent = new Intent(
								staticContext, staticOldPasswordActivityClass);
						final int flags = Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
						activityIntent.addFlags(flags);
						staticContext.startActivity(activityIntent);
					}
				}
			} catch (final SecurityException e) {
				throw new TorrilixNotDeviceAdministratorException(e.getMessage());
			}
		}
	}

	/**
	 * Initializes the TorrilixDeviceLocker. Must be called before using
	 * TorrilixDeviceLocker.
	 * 
	 * @param context
	 *            A Context object of your application, for example your Application object
	 * @param informationActivityClass
	 *            An Activity that is displayed to the user when the device is locked. Can be null.
	 * @throws ManifestRequirementsNotMetException
	 *             If your manifest file does not meet the requirements.
	 */
	public static void initialize(
			final Context context,
			final Class<? extends InformationActivity> informationActivityClass)
			throws ManifestRequirementsNotMetException,
			Android3NotSupportedException,
			NullPointerException {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		doInitialize(context, informationActivityClass, null);
	}

	/**
	 * Initializes the TorrilixDeviceLocker to operate with the Android fallback lock password screen.
	 * Must be called before using TorrilixDeviceLocker.
	 * 
	 * @param context
	 *            A Context object of your application, for example your Application object
	 * @param informationActivityClass
	 *            An Activity that is displayed to the user when the device is locked. This Activity
	 *            can provide a button or similar for launching the password screen, for example
	 *            with TorrilixDeviceLocker.InformationActivity.forwardToPasswordScreen(). Can be null.
	 * @param oldPasswordActivityClass
	 *            An Activity that is displayed when the device is locked while a password hash is
	 *            saved. Must not be null.
	 * @throws ManifestRequirementsNotMetException
	 *             If your manifest file does not meet the requirements.
	 */
	public static void initialize(
			final Context context,
			final Class<? extends InformationActivity> informationActivityClass,
			final Class<? extends OldPasswordActivity> oldPasswordActivityClass)
			throws ManifestRequirementsNotMetException,
			Android3NotSupportedException,
			NullPointerException {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}
		// The keep-visible service declaration is checked before initialization, so a missing
		// declaration fails before any state is stored.
		if (oldPasswordActivityClass == null) {
			throw new NullPointerException("oldPasswordActivityClass cannot be null");
		}
		OldPasswordActivity.KeepVisibleService.checkManifestDeclaration(context);
		doInitialize(context, informationActivityClass, oldPasswordActivityClass);
	}

	/**
	 * Request that the system locks the device.
	 * 
	 * @throws TorrilixNotDeviceAdministratorException
	 *             If Torrilix is not a Device Administrator.
	 * @throws NoTorrilixPasswordAvailableException
	 *             If Torrilix can not find a password it can use to lock the device.
	 * @throws NotInitializedException
	 *             If TorrilixDeviceLocker was not initialized with one of the {@link #initialize}
	 *             methods.
	 */
	public static void lock()
			throws
			TorrilixNotDeviceAdministratorException,
			NoTorrilixPasswordAvailableException,
			NotInitializedException {
		checkInitialized();
		if (!TorrilixDeviceLockerPassword.isPasswordSaved(staticContext)) {
			throw new NoTorrilixPasswordAvailableException();
		} else {
			doLock();
		}
	}

	/**
	 * Requests that the system locks the device and starts an alarm. The alarm can be stopped by
	 * either unlocking the device or by calling {@link TorrilixAlarm#stopAlarm(Context)}.
	 * 
	 * @throws TorrilixNotDeviceAdministratorException
	 *             If Torrilix is not a Device Administrator.
	 * @throws NoTorrilixPasswordAvailableException
	 *             If Torrilix can not find a password it can use to lock the device.
	 * @throws NotInitializedException
	 *             If TorrilixDeviceLocker was not initialized with one of the {@link #initialize}
	 *             methods.
	 * @param durationMilliseconds
	 *            The duration of the alarm.
	 * @see TorrilixDeviceLocker#lock()
	 * @deprecated Use {@link #lock()}. Start the alarms separately with {@link
	 *             TorrilixAlarm#startAlarm(Context, int)} or {@link TorrilixAlarm#startAlarm(Context,
	 *             String)} when appropriate.
	 */
	@Deprecated
	public static void lockWithAlarm(final int durationMilliseconds)
			throws
			TorrilixNotDeviceAdministratorException,
			NoTorrilixPasswordAvailableException,
			NotInitializedException {
		checkInitialized();
		synchronized (LOCK) {
			// Set before the alarm starts and the device locks, so the next unlock stops the
			// alarm.
			lockedWithAlarm = true;
		}
		TorrilixAlarm.startAlarm(staticContext, durationMilliseconds);
		lock();
	}

	/**
	 * Guarded by LOCK; only the deprecated alarm methods set it and only an unlock clears it.
	 */
	private static boolean lockedWithAlarm = false;

	/**
	 * Requests that the system locks the device and starts the alarm sound that can be found
	 * from your asset directory. The alarm can be stopped by either unlocking the device or by
	 * calling {@link TorrilixAlarm#stopAlarm(Context)}.
	 * 
	 * @param assetAlarmSound
	 *            The path to the alarm sound located in the asset folder.
	 * @throws TorrilixNotDeviceAdministratorException
	 *             If Torrilix is not a Device Administrator.
	 * @throws NoTorrilixPasswordAvailableException
	 *             If Torrilix can not find a password it can use to lock the device.
	 * @throws NotInitializedException
	 *             If TorrilixDeviceLocker was not initialized with one of the {@link #initialize}
	 *             methods.
	 * @see TorrilixDeviceLocker#lock()
	 * @deprecated Use {@link #lock()}. Start the alarms separately with {@link
	 *             TorrilixAlarm#startAlarm(Context, int)} or {@link TorrilixAlarm#startAlarm(Context,
	 *             String)} when appropriate.
	 */
	@Deprecated
	public static void lockWithAlarm(final String assetAlarmSound)
			throws
			TorrilixNotDeviceAdministratorException,
			NoTorrilixPasswordAvailableException,
			NotInitializedException {
		if (assetAlarmSound == null) {
			throw new NullPointerException("assetAlarmSound cannot be null");
		}
		checkInitialized();
		synchronized (LOCK) {
			// Set before the alarm starts and the device locks, so the next unlock stops the
			// alarm.
			lockedWithAlarm = true;
		}
		TorrilixAlarm.startAlarm(staticContext, assetAlarmSound);
		lock();
	}

	/**
	 * Tries to unlock the screen immediately. Does nothing on API level 24 and above.
	 * 
	 * @return true if the unlock was performed, false otherwise.
	 * @throws NotInitializedException
	 *             If TorrilixDeviceLocker was not initialized with one of the {@link #initialize}
	 *             methods.
	 */
	public static boolean unlock() throws NotInitializedException {
		Log.i(
				"Unlocking");
		checkInitialized();
		final DevicePolicyManager policyManager = (DevicePolicyManager) staticContext
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Below API 24 the password is cleared to an empty string, the screen locked and the state
		// marked unlocked; from API 24 on nothing changes and false is returned.
		if (Build.VERSION.SDK_INT < 24) {
			policyManager.resetPassword("", 0);
			policyManager.lockNow();
			onUserEnteredCorrectPasswordOrEnforcedUnlock(staticContext);
			return true;
		}
		return false;
	}

	/**
	 * Registers a listener that is called when the device is unlocked.
	 */
	public static void registerUnlockListener(final UnlockListener listener) {
		// Null listeners are rejected here instead of failing later during iteration.
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		UNLOCK_LISTENERS.add(listener);
	}

	/**
	 * Removes a listener that was registered with {@link #registerUnlockListener(UnlockListener)}.
	 */
	public static void unregisterUnlockListener(final UnlockListener listener) {
		if (listener == null) {
			throw new NullPointerException("listener cannot be null");
		}
		UNLOCK_LISTENERS.remove(listener);
	}

}
