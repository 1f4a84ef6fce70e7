package com.telnolin.android.guicomponents;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Observable storage for the settings of the end consumer GUI.
 */
@SuppressWarnings("javadoc")
public final class EndConsumerGuiStorage extends
		ObservableStorage<EndConsumerGuiStorage.Listener> {

	/**
	 * Receives the key whose stored value changed.
	 */
	public interface Listener {
		void onEndConsumerAppStorageChanged(ObservableKey<?, EndConsumerGuiStorage.Listener> key);
	}

	/**
	 * Static fields are initialised in textual order, so INSTANCE must stay above the keys that
	 * call INSTANCE.newKey. Example: "SETUP_COMPLETED" becomes
	 * "com.telnolin.android.endconsumergui.SETUP_COMPLETED".
	 */
	private static String getFullKey(final String keyName) {
		/* The name of the key must be unique */
		return "com.telnolin.android.endconsumergui" + "." + keyName;
	}

	/**
	 * The instance of the storage
	 */
	private static final EndConsumerGuiStorage INSTANCE = new EndConsumerGuiStorage();

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> LAUNCH_GUI_AT_NEXT_PROCESS_START =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("LAUNCH_GUI_AT_NEXT_PROCESS_START"), false));

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> SETUP_COMPLETED =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("SETUP_COMPLETED"), false));

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> SHOW_VIRUS_INFECTION =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("SHOW_VIRUS_INFECTION"), true));

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> SECURITY_ADVISOR_ENABLED =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("SECURITY_ADVISOR_ENABLED"), true));

	/**
	 * Whether the dialog about the first running update has been shown.
	 */
	public static final ObservableKey<Boolean, Listener> FIRST_UPDATE_RUNNING_DIALOG_SHOWED =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("FIRST_UPDATE_RUNNING_DIALOG_SHOWED"), false));

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> ALL_POLICIES_ACCEPTED =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("ALL_POLICIES_ACCEPTED"), false));

	/**
	 * Public, static access to the storage
	 */
	public static final ObservableKey<Boolean, Listener> PERMANENT_NOTIFICATION_ENABLED =
			INSTANCE.newKey(StorageKey.newInstance(getFullKey("PERMANENT_NOTIFICATION_ENABLED"), true));


	/**
	 * @param context The context.
	 * @return All current content of the storage
	 */
	public static String dumpStorageKeysAndValues(final Context context) {
		// Lists each key by hand, so a key added above must also be added here to appear in the
		// dump.
		final String content =
				"EndConsumerGuiStorage: " + "\n" + "LAUNCH_GUI_AT_NEXT_PROCESS_START: "
						+ LAUNCH_GUI_AT_NEXT_PROCESS_START.get() + "\n" + "SETUP_COMPLETED: "
						+ SETUP_COMPLETED.get() + "\n" + "SHOW_VIRUS_INFECTION: " + SHOW_VIRUS_INFECTION.get() + "\n"
						+ "SECURITY_ADVISOR_ENABLED: " + SECURITY_ADVISOR_ENABLED.get() + "\n"
						+ "FIRST_UPDATE_RUNNING_DIALOG_SHOWED: " + FIRST_UPDATE_RUNNING_DIALOG_SHOWED.get() + "\n"
						+ "ALL_POLICIES_ACCEPTED: " + ALL_POLICIES_ACCEPTED.get() + "\n"
						+ "PERMANENT_NOTIFICATION_ENABLED: " + PERMANENT_NOTIFICATION_ENABLED.get() + "\n\n";
		return content;
	}

	/**
	 * Runs a listener in a generic, typesafe manner.
	 * 
	 * @param listener The listener to run
	 * @param key The key.
	 */
	@Override
	protected void runListener(final EndConsumerGuiStorage.Listener listener,
			final ObservableKey<?, EndConsumerGuiStorage.Listener> key) {
		// Bridges the generic storage callback to this storage's own Listener type.
		listener.onEndConsumerAppStorageChanged(key);
	}

	/**
	 * Registers a new listener
	 * 
	 * @param listener The listener to register.
	 * @param keys The keys to register the listener for.
	 */
	public static void registerListener(final EndConsumerGuiStorage.Listener listener,
			final Collection<ObservableKey<?, EndConsumerGuiStorage.Listener>> keys) {
		// All keys live in the one shared instance, so registration goes through it for the given
		// keys.
		INSTANCE.registerListenerFromSubclass(listener, keys);
	}

	/**
	 * Unregisters a given listener from the storage
	 * 
	 * @param listener The listener to unregister
	 */
	public static void unregisterListener(final EndConsumerGuiStorage.Listener listener) {
		// Removes the listener from the shared instance.
		INSTANCE.unregisterListenerFromSubclass(listener);
	}
}
