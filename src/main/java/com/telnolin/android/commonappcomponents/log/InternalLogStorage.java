/*
 * Holds one observable boolean setting, USER_WANTS_ADVANCED_LOGGING with default false, in a
 * single private instance. The static methods forward to that instance through the
 * ObservableStorage base class, which calls runListener to tell each registered listener that one
 * of its chosen keys changed.
 */
package com.telnolin.android.commonappcomponents.log;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

public final class InternalLogStorage extends ObservableStorage<InternalLogStorage.Listener> {

	public interface Listener {

		void onInternalLogStorageChanged(ObservableKey<?, Listener> key);
	}

	/**
	 * Private so INSTANCE stays the only object.
	 */
	private InternalLogStorage() {
		// Do nothing
	}

	@Override
	protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
		listener.onInternalLogStorageChanged(key);
	}

	public static void registerListener(InternalLogStorage.Listener listener, Collection<ObservableKey<?, Listener>> listenedKeys) {
		INSTANCE.registerListenerFromSubclass(listener, listenedKeys);
	}

	public static void unregisterListener(InternalLogStorage.Listener listener) {
		INSTANCE.unregisterListenerFromSubclass(listener);
	}

	/**
	 * For example, "USER_WANTS_ADVANCED_LOGGING" becomes
	 * "com.telnolin.android.commonappcomponents.log.USER_WANTS_ADVANCED_LOGGING".
	 */
	private static String getFullKey(String key) {
		return "com.telnolin.android.commonappcomponents.log." + key;
	}

	/**
	 * Must stay above USER_WANTS_ADVANCED_LOGGING: static fields initialize in textual order, so
	 * moving it below would call newKey on null.
	 */
	private static final InternalLogStorage INSTANCE = new InternalLogStorage();

	/**
	 * Stored under the package-prefixed key from getFullKey, defaulting to false.
	 */
	public static final ObservableKey<Boolean, Listener> USER_WANTS_ADVANCED_LOGGING = INSTANCE
			.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_ADVANCED_LOGGING"), false));

}
