/*
 * Keeps one observable boolean setting, whether the user wants privacy-control warnings, in a
 * private singleton ObservableStorage, with a default of true. Callers register or unregister
 * listeners through static methods that pass to that single instance. runListener turns the base
 * class's generic notification into the Listener callback, passing the key that changed.
 * dumpStorageKeysAndValues writes the setting's current value into a text block.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

public final class PrivacyControlStorage extends ObservableStorage<PrivacyControlStorage.Listener> {

    public interface Listener {
        void onPrivacyControlStorageChanged(ObservableKey<?, Listener> key);
    }

    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
        listener.onPrivacyControlStorageChanged(key);
    }

    /**
     * INSTANCE must be declared before the key below. Static initializers run in text order, so
     * the key's INSTANCE.newKey call needs INSTANCE already assigned.
     */
    private static final PrivacyControlStorage INSTANCE = new PrivacyControlStorage();

    public static final ObservableKey<Boolean, Listener> USER_WANTS_PRIVACY_CONTROL_WARNINGS =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_PRIVACY_CONTROL_WARNINGS"), true));

    private PrivacyControlStorage() { }

    /**
     * Namespaces a key by its package. For example, "USER_WANTS_PRIVACY_CONTROL_WARNINGS" becomes
     * "com.telnolin.android.endconsumerappcomponents.privacycontrol.USER_WANTS_PRIVACY_CONTROL_WARNINGS".
     */
    private static String getFullKey(final String key_name) {
        return "com.telnolin.android.endconsumerappcomponents.privacycontrol." + key_name;
    }

    public static String dumpStorageKeysAndValues(final Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("PrivacyControlStorage: \n");
        sb.append("USER_WANTS_PRIVACY_CONTROL_WARNINGS" + ": ").append(USER_WANTS_PRIVACY_CONTROL_WARNINGS.get()).append("\n\n");
        return sb.toString();
    }

    /**
     * Only changes to the keys in observable_keys reach this listener.
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> observable_keys) {
        INSTANCE.registerListenerFromSubclass(listener, observable_keys);
    }

    public static void unregisterListener(Listener listener){
        INSTANCE.unregisterListenerFromSubclass(listener);
    }
}
