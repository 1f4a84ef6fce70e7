package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * A custom {@link ObservableStorage} subclass that stores update-related settings.
 */
public final class UpdatesStorage extends ObservableStorage<UpdatesStorage.Listener> {
    /**
     * Classes that need to be notified when an update-related setting in {@link UpdatesStorage} is changed should implement this
     * interface.
     *
     */
    public interface Listener {
        /**
         * Is called when an UpdatesStorage key was modified.
         *
         * @param key - the modified {@link ObservableKey}
         */
        void onUpdatesStorageChanged(ObservableKey<?, Listener> key);
    }

    /**
     * The default value of {@link #USER_WANTS_AUTOMATIC_UPDATES}
     */
    public static final boolean DEFAULT_USER_WANTS_AUTOMATIC_UPDATES = true;

    /**
     * The default value of {@link #USER_WANTS_UPDATE_ONLY_WIFI}
     */
    public static final boolean DEFAULT_USER_WANTS_UPDATE_ONLY_WIFI = false;

    /**
     * The default value of {@link #AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER}
     */
    public static final long DEFAULT_AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER = 1000 * 60 * 60 * 12;

    // must be initialized before the keys below, which are created from it
    private static final UpdatesStorage INSTANCE = new UpdatesStorage();

    /**
     * Whether the user wants automatic updates to be performed
     */
    public static final ObservableKey<Boolean, UpdatesStorage.Listener> USER_WANTS_AUTOMATIC_UPDATES =
            UpdatesStorage.INSTANCE.newKey(StorageKey.newInstance(
                    getFullKey("USER_WANTS_AUTOMATIC_UPDATES"), DEFAULT_USER_WANTS_AUTOMATIC_UPDATES));

    /**
     * If {@link #USER_WANTS_AUTOMATIC_UPDATES} is true this defines the interval in which to perform automatic updates
     */
    public static final ObservableKey<Long, UpdatesStorage.Listener> AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER =
            UpdatesStorage.INSTANCE.newKey(StorageKey.newInstance(
                    getFullKey("AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER"),
                    DEFAULT_AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER, 4));

    /**
     * The time when the last successful update occurred as returned by {@link System#currentTimeMillis()}
     */
    public static final ObservableKey<Long, UpdatesStorage.Listener> LAST_SUCCESSFUL_UPDATE_TIME =
            UpdatesStorage.INSTANCE.newKey(StorageKey.newInstance(getFullKey("LAST_SUCCESSFUL_UPDATE_TIME"),
                    0L));

    /**
     * Whether the user wants updates to be performed only when the device is connected to WiFi
     */
    public static final ObservableKey<Boolean, UpdatesStorage.Listener> USER_WANTS_UPDATE_ONLY_WIFI =
            UpdatesStorage.INSTANCE.newKey(StorageKey.newInstance(
                    getFullKey("USER_WANTS_UPDATE_ONLY_WIFI"), DEFAULT_USER_WANTS_UPDATE_ONLY_WIFI));

    /**
     * Prevents instantiation of this class from the outside.
     */
    private UpdatesStorage() {
    }

    /**
     * Adapts the generic change notification of ObservableStorage to this class's Listener
     * interface, passing on the changed key unchanged.
     */
    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> changedKey) {
        listener.onUpdatesStorageChanged(changedKey);
    }

    /**
     * Registers a listener to be notified about any modifications to the given keys, which must only be keys of this storage
     * class.
     *
     * @param listener the listener
     * @param keysToNotifyAbout a collection of keys about whose modification the listener shall be notified
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keysToNotifyAbout) {
        // The keys must be the constants of this class, because they are the ones created through
        // INSTANCE. The listener is only told about changes to the keys in this collection.
        INSTANCE.registerListenerFromSubclass(listener, keysToNotifyAbout);
    }

    /**
     * Unregisters a listener from being notified about any modifications to the keys it was notified about previously.
     *
     * @param listener the listener
     */
    public static void unregisterListener(Listener listener) {
        // Removes the listener for every key it was registered for, not just for some of them.
        INSTANCE.unregisterListenerFromSubclass(listener);
    }

    /**
     * Dumps all keys and values for debugging purposes
     *
     * @param context - the context
     * @return a String detailing all keys and values in this storage
     */
    public static String dumpStorageKeysAndValues(Context context) {
        // Reads the current values and does not use the context. The output is a header line, then
        // one "NAME: value" line per key, then a blank line.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("UpdatesStorage: \n");
        stringBuilder.append("USER_WANTS_AUTOMATIC_UPDATES: ").append(USER_WANTS_AUTOMATIC_UPDATES.get()).append("\n");
        // Read as milliseconds, the default 1000 * 60 * 60 * 12 = 43,200,000 is 12 hours. It is
        // computed in int arithmetic and fits well below Integer.MAX_VALUE.
        stringBuilder.append("AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER: ")
                .append(AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.get()).append("\n");
        // A value of 0 (the default) means no successful update has been recorded yet.
        stringBuilder.append("LAST_SUCCESSFUL_UPDATE_TIME: ").append(LAST_SUCCESSFUL_UPDATE_TIME.get()).append("\n");
        stringBuilder.append("USER_WANTS_UPDATE_ONLY_WIFI: ").append(USER_WANTS_UPDATE_ONLY_WIFI.get()).append("\n");
        stringBuilder.append("\n");

        return stringBuilder.toString();
    }

    /**
     * Returns the full key for the given key suffix by prefixing it with this package name.
     *
     * @param keySuffix the key suffix
     * @return the full key
     */
    private static String getFullKey(String keySuffix) {
        // For example, "LAST_SUCCESSFUL_UPDATE_TIME" becomes
        // "com.telnolin.android.commonappcomponents.updates.LAST_SUCCESSFUL_UPDATE_TIME".
        // Renaming a suffix changes the stored key, so values saved under the old name are no
        // longer read.
        return "com.telnolin.android.commonappcomponents.updates." + keySuffix;
    }
}
