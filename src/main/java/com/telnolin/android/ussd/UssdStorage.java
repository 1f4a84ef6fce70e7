package com.telnolin.android.ussd;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * The storage of the USSD package.
 */
public final class UssdStorage extends ObservableStorage<UssdStorage.Listener> {

    /**
     * Declared before the key below because static initializers run in textual order, and newKey
     * needs INSTANCE to exist.
     */
    private static final UssdStorage INSTANCE = new UssdStorage();

    /**
     * Whether the user wants USSD protection.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_USSD_PROTECTION = INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_USSD_PROTECTION"), false));

    /**
     * Dumps all storage keys and their values. Make sure that you do not log the value of a key containing sensitive data!
     *
     * @param context the context
     * @return a string for all keys and their values
     */
    public static String dumpStorageKeysAndValues(final Context context) {
        // The context parameter is not used; the value is read from the key.
        final StringBuilder sb = new StringBuilder();

        sb.append("USSD Storage: ");
        sb.append("\nUSER_WANTS_USSD_PROTECTION: ").append(USER_WANTS_USSD_PROTECTION.get());
        sb.append("\n\n");

        return sb.toString();
    }

    private static String getFullKey(final String key) {
        return "com.telnolin.android.ussd." + key;
    }

    private UssdStorage() {}

    /**
     * Dispatches one changed key to one registered listener.
     */
    @Override
    protected void runListener(final Listener listenerInterface, final ObservableKey<?, Listener> key) {
        listenerInterface.onUssdStorageChanged(key);
    }

    /**
     * Registers a {@link UssdStorage.Listener}. Make sure to unregister later.
     *
     * @param listener the listener
     * @param keys the keys to listen to
     */
    public static void registerListener(final Listener listener, final Collection<ObservableKey<?, Listener>> keys) {
        // Listener is notified only for the keys in the given collection.
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    /**
     * Unregisters a {@link UssdStorage.Listener}.
     *
     * @param listener the listener
     */
    public static void unregisterListener(final Listener listener) {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }

    /**
     * Listens to changes of the USSD storage keys.
     */
    public interface Listener {

        /**
         * Called when some USSD storage key has changed.
         *
         * @param key the changed key
         */
        void onUssdStorageChanged(ObservableKey<?, Listener> key);

    }

}
