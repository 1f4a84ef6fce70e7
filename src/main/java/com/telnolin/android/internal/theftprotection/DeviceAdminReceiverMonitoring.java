/*
 * Static registry that relays device admin enable and disable events to registered listeners. Each
 * onDeviceAdmin method passes the given Context to every listener through SafeListenerCollection.
 * That collection iterates a snapshot and logs a failing listener's exception, so the remaining
 * listeners still run.
 */
package com.telnolin.android.internal.theftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.SafeListenerCollection.ListenerTask;

/**
 * Helper class which allows us to generically respond to changes in device admin activation
 */
public final class DeviceAdminReceiverMonitoring {

	private DeviceAdminReceiverMonitoring() {
	}

	/**
	 * Shared by the whole process. Because the collection is backed by a set, registering the same
	 * listener twice keeps one entry.
	 */
	private static final SafeListenerCollection<Listener> LISTENERS = SafeListenerCollection

			.newInstance();

	public static void registerListener(Listener listener) {
		LISTENERS.add(listener);
	}

	public static void unregisterListener(Listener listener) {
		LISTENERS.remove(listener);
	}

	/**
	 * Listeners are called in registration order on the calling thread, with the receiver's own
	 * Context.
	 */
	public static void onDeviceAdminEnabled(final Context deviceAdminContext) {
		LISTENERS
				.iterate(new ListenerTask<DeviceAdminReceiverMonitoring.Listener>() {
					@Override
					protected void doRun(Listener listener) {
						listener.onDeviceAdminEnabled(deviceAdminContext);
					}
				});
	}

	public static void onDeviceAdminDisabled(final Context deviceAdminContext) {
		LISTENERS
				.iterate(new ListenerTask<DeviceAdminReceiverMonitoring.Listener>() {
					@Override
					protected void doRun(Listener listener) {
						listener.onDeviceAdminDisabled(deviceAdminContext);
					}
				});
	}

	public interface Listener {

		void onDeviceAdminEnabled(Context deviceAdminContext);

		void onDeviceAdminDisabled(Context deviceAdminContext);
	}
}
