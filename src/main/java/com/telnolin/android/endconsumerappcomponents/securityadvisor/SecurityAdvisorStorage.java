package com.telnolin.android.endconsumerappcomponents.securityadvisor;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Stores the preferences for the advisor functions and notifies listeners on changes.
 */
public final class SecurityAdvisorStorage extends ObservableStorage<SecurityAdvisorStorage.Listener> {

    /**
     * Private so that INSTANCE is the only storage; every key below is created on it.
     */
    private SecurityAdvisorStorage() {
        super();
    }

    /**
     * Listener for the {@link SecurityAdvisorStorage}. Called on changes of settings.
     */
    public interface Listener {

        /**
         * Called, when a value of the {@link SecurityAdvisorStorage} has changed. Note that the value is not automatically supplied.
         */
        void onSecurityAdvisorStorageChanged(ObservableKey<?, Listener> key);
    }

    /**
     * Must stay above the key fields. Static fields initialise in textual order, so if it moved
     * below them, newKey would be called on a null INSTANCE while the class loads.
     */
    private static final SecurityAdvisorStorage INSTANCE = new SecurityAdvisorStorage();

    /**
     * Example: "USER_WANTS_ROOT" becomes
     * "com.telnolin.android.endconsumerappcomponents.securityadvisor.USER_WANTS_ROOT".
     * Renaming the prefix or a key part changes the key the value is stored under.
     */
    private static String getFullKey(String singleKeyPart) {
        return "com.telnolin.android.endconsumerappcomponents.securityadvisor." + singleKeyPart;
    }

    /**
     * Used to check if the user activates security warnings.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR"), true));
    /**
     * Used to activate or deactivate warnings for non market apps (app installation from non Google Play sources).
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_APPS_FROM_UNKNOWN_DEVICES_DISABLE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_APPS_FROM_UNKNOWN_DEVICES_DISABLE"), true));
    /**
     * Used to activate or deactivate warnings for missing data encryption of a device.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_DEVICE_ENCRYPTION =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_DEVICE_ENCRYPTION"), false));
    /**
     * Used to activate or deactivate warnings for debugging being enabled.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_DEBUGGING_DISABLE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_DEBUGGING_DISABLE"), true));

    /**
     * Used to activate or deactivate warnings for a not set screen lock password.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_SCREEN_LOCK =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_SCREEN_LOCK"), false));

    /**
     * Used to activate or deactivate warnings for root detection.
     */
    public static final ObservableKey<Boolean, Listener> USER_WANTS_ROOT =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_ROOT"), false));
    /**
     * Setting for the wifi connection check.
     */
    public static final ObservableKey<Boolean, Listener> WIFI_CONNECTION =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("WIFI_CONNECTION"), true));

    /**
     * Listeners get only the changed key, not its value, so they must read it themselves with
     * key.get().
     */
    @Override
    protected void runListener(Listener listener, final ObservableKey<?, Listener> key) {
        listener.onSecurityAdvisorStorageChanged(key);
    }
    /**
     * A String with the keys and their current values.
     */
    @SuppressWarnings("unused")
    public static String dumpStorageKeysAndValues(Context context) {
        // Reads each value with get() at call time. The result ends with an extra blank line.
        StringBuilder builder = new StringBuilder();
        builder.append("SecurityAdvisorStorage: \n");
        builder.append("USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR: ").append(USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR.get()).append("\n");
        builder.append("USER_WANTS_APPS_FROM_UNKNOWN_DEVICES_DISABLE: ").append(USER_WANTS_APPS_FROM_UNKNOWN_DEVICES_DISABLE.get()).append("\n");
        builder.append("USER_WANTS_DEVICE_ENCRYPTION: ").append(USER_WANTS_DEVICE_ENCRYPTION.get()).append("\n");
        builder.append("USER_WANTS_DEBUGGING_DISABLE: ").append(USER_WANTS_DEBUGGING_DISABLE.get()).append("\n");
        builder.append("USER_WANTS_SCREEN_LOCK: ").append(USER_WANTS_SCREEN_LOCK.get()).append("\n");
        builder.append("USER_WANTS_ROOT: ").append(USER_WANTS_ROOT.get()).append("\n");
        builder.append("WIFI_CONNECTION: ").append(WIFI_CONNECTION.get()).append("\n");
        builder.append("\n");
        return builder.toString();
    }



    /**
     * Delegates to INSTANCE, the same object all the keys were created on.
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys) {
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    /**
     * Removes the listener from INSTANCE, the object it was registered with.
     */
    public static void unregisterListener(Listener listener) {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }

}
