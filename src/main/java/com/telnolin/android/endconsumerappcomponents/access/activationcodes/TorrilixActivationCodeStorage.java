package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Offers a key-value-store based interface to the TORRILIX activation code related end consumer
 * settings that can be changed by the user.
 */
public final class TorrilixActivationCodeStorage extends ObservableStorage<TorrilixActivationCodeStorage.Listener> {

    /**
     * Listener interface to get notified when an activation setting has changed.
     */
    public interface Listener {
        
        /**
         * Called after a change in an end consumer activation setting has occurred.
         * @param changedKey the {@link com.telnolin.android.commonappcomponents.ObservableKey}
         *                  associated with the setting that has changed
         */
        public void onLicensingStorageChanged(ObservableKey<?, TorrilixActivationCodeStorage.Listener> changedKey);
    }

    /**
     * Must stay declared before the keys below. Static fields initialize in textual order, and
     * INSTANCE.newKey would otherwise run on null. The private constructor keeps this the only
     * instance.
     */
    private static final TorrilixActivationCodeStorage INSTANCE = new TorrilixActivationCodeStorage();


    private TorrilixActivationCodeStorage() {
    }
    
    /**
     * Forwards each change notification for a registered key to the listener's own callback.
     */
    @Override
    protected void runListener(final Listener listener, final ObservableKey<?, Listener> key) {
        listener.onLicensingStorageChanged(key);
    }

    /**
     * For example, "ACTIVATION_CODE_FROM_INTENT" becomes
     * "com.telnolin.android.endconsumerappcomponents.access.ACTIVATION_CODE_FROM_INTENT".
     */
    private static String getFullKey(String keyName) {
        return "com.telnolin.android.endconsumerappcomponents.access." + keyName;
    }

    /**
     * Activation code that the user has entered in the TORRILIX app
     */
    public static final ObservableKey<String, ?> ACTIVATION_CODE_ENTERED_BY_USER = INSTANCE.newKey(
            StorageKey.newInstance(getFullKey("ACTIVATION_CODE_ENTERED_BY_USER"),
                    ""));

    /**
     * Activation code extracted from an activation intent
     */
    public static final ObservableKey<String, ?> ACTIVATION_CODE_FROM_INTENT = INSTANCE.newKey(
            StorageKey.newInstance(getFullKey("ACTIVATION_CODE_FROM_INTENT"),
                    ""));

    /**
     * Number of licenses that have ever been returned by the activation code server
     */
    public static final ObservableKey<Integer, ?> NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER = INSTANCE.newKey(
            StorageKey.newInstance(getFullKey("NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER"),
                    0, 4));


    /**
     * Returns the stored activation settings and their values as text.
     */
    public static String dumpStorageKeysAndValues(Context context) {
        // Writes a header line, then one "NAME: value" line for each listed key, and ends with an
        // empty line.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TorrilixActivationCodeStorage: ");
        stringBuilder.append("\n");

        stringBuilder.append("ACTIVATION_CODE_ENTERED_BY_USER: ");
        stringBuilder.append(ACTIVATION_CODE_ENTERED_BY_USER.get());
        stringBuilder.append("\n");

        stringBuilder.append("NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER: ");
        stringBuilder.append(NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get());
        stringBuilder.append("\n");

        stringBuilder.append("\n");
        
        return stringBuilder.toString();
    }

    /**
     * Registers a {@link Listener} for the given {@link java.util.Collection} of
     * {@link com.telnolin.android.commonappcomponents.ObservableKey}s of activation settings.
     * @param listener  the listener to register
     * @param keys      the activation settings for which to register the listener
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys) {
        // The listener is only notified for the given keys.
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }
    
    /**
     * Unregisters the given {@link Listener}.
     * @param listener the listener to unregister
     */
    public static void unregisterListener(Listener listener) {
            INSTANCE.unregisterListenerFromSubclass(listener);
    }
}
