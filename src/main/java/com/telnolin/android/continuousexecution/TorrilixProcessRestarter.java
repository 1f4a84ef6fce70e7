package com.telnolin.android.continuousexecution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.telnolin.android.internal.utils.CommonManifestChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

/**
 * Enables or disables protection of the application's process, backed by
 * a native implementation and the {@link Service} declared below.
 *
 * <p>
 * Both this activity and {@link Service} have to be declared in the
 * manifest.
 * </p>
 *
 */
public final class TorrilixProcessRestarter extends Activity {
	/**
	 * Guards the started flag and keeps each start or stop sequence from interleaving with
	 * another.
	 */
	private static final Object LOCK = new Object();

	private static boolean started = false;

	private static boolean nativeLibraryLoaded = false;

	/**
	 * Context.startService returns null when no matching service exists, so a null result is
	 * treated as failure.
	 */
	private static boolean startService(Context context) {
		Intent intent = new Intent(context, Service.class);
		if (context.startService(intent) == null) {
			Log.e("Could not start service " + Service.class.getName());
			return false;
		}

		Log.i("startService succeeded");
		return true;
	}

	/**
	 * Context.stopService returns false when no matching running service was stopped.
	 */
	private static boolean stopService(Context context) {
		Intent intent = new Intent(context, Service.class);
		boolean stopResult = context.stopService(intent);
		if (!stopResult) {
			Log.e("Could not stop service " + Service.class.getName());
			return false;
		}

		return true;
	}

	private native static boolean startImpl(String packageName, String restarterExplicitName);

	private native static boolean stopImpl();

	/**
	 * Loads the native library before the first native call. The native start runs only after the
	 * service has started, and started becomes true only when both succeed, so a failed attempt is
	 * retried on the next call.
	 */
	private static boolean start(Context context) {
		synchronized (LOCK) {
			if (!started) {
				System.loadLibrary("torrilix_android_continuousexecution");

				started= startService(context) && startImpl(context.getPackageName(), TorrilixProcessRestarter.class.getName());
			}

			return started;
		}
	}

	/**
	 * Disabling while not started succeeds at once. The native stop runs only after the service
	 * stopped, and started stays true on any failure, so a later call tries again.
	 */
	private static boolean stop(Context context) {
		synchronized (LOCK) {
			if (!started) {
				return true;
			}
			
			boolean ok = stopService(context) && stopImpl();
			if (ok) {
				started = false;
			}
			
			return ok;
		}
	}

	/**
	 * Throws ManifestRequirementsNotMetException unless both this activity and Service are
	 * declared. A null package info counts as undeclared.
	 */
	private static void checkManifest(Context context) {
		PackageInfo packageInfo = CommonManifestChecker.getOwnPackageInfo(context);

		boolean restarterDeclared = false;
		if ((packageInfo != null) && (packageInfo.activities != null)) {
			for (ActivityInfo activity : packageInfo.activities) {
				if (activity != null && activity.name.equals(TorrilixProcessRestarter.class.getName())) {
					restarterDeclared = true;
					break;
				}
			}
		}
		if (!restarterDeclared) {
			throw new ManifestRequirementsNotMetException(TorrilixProcessRestarter.class.getName() + " not declared");
		}

		boolean serviceDeclared = false;
		// Here packageInfo is non-null, because a null one leaves restarterDeclared false and
		// throws above.
		if (packageInfo.services != null) {
			for (ServiceInfo service : packageInfo.services) {
				if (service != null && service.name.equals(Service.class.getName())) {
					serviceDeclared = true;
					break;
				}
			}
		}
		if (!serviceDeclared) {
			throw new ManifestRequirementsNotMetException(Service.class.getName() + " not declared");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing to show; the activity finishes right away.
		finish();
	}

	/**
	 * Enables or disables this class' protection mechanism. {@code true}
	 * means that your process shall be protected, {@code false} means
	 * that your process shall not be protected.
	 *
	 * @param context A context. Has to be non-{@code null}.
	 * @param shallBeProtected Enable or disable protection.
	 *
	 * @return whether the protection could be enabled or disabled
	 * successfully.
	 *
	 * @throws NullPointerException if {@code context} is {@code null}.
	 * @throws ManifestRequirementsNotMetException if this activity or
	 * {@link Service} is not declared in the manifest.
	 */
	public static boolean enable(Context context, boolean shallBeProtected) {
		if (context == null) {
			throw new NullPointerException("context cannot be null");
		}

		// Checks the manifest before touching any state, for both enabling and disabling.
		checkManifest(context);

		if (shallBeProtected) {
			return start(context);
		} else {
			return stop(context);
		}
	}

	/**
	 * Checks whether this class' protection mechanism is in use.
	 *
	 * @return whether this class' protection mechanism is in use.
	 */
	public static boolean isEnabled() {
		synchronized (LOCK) {
			return started;
		}
	}
	
	/**
	 * Service started while process protection is enabled.
	 */
	public static final class Service extends android.app.Service {
		@Override
		public void onCreate() {
			super.onCreate();
			Log.i("Process protection service created");
		}

		@Override
		public void onDestroy() {
			Log.i("Process protection service about to be destroyed");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			return super.onStartCommand(intent, flags, startId);
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
}
