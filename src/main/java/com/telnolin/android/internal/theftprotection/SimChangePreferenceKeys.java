/*
 * Defines the storage keys for SIM change detection, each namespaced through getFullKey with a
 * shared prefix. CurrentSim.set writes PREVIOUS_SIM_CARD_ID. Three of the four keys default to
 * false or empty; SIM_UPDATE_ANDROID10 defaults to true.
 */
package com.telnolin.android.internal.theftprotection;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * Helper class for providing common keys to preferences
 */
public final class SimChangePreferenceKeys {

    /**
     * These initializers can call getFullKey during class initialization because it is a static
     * method that reads no static fields.
     */
    public static final BooleanStorageKey SIM_CHANGE_DETECTION_ENABLED = StorageKey
            .newInstance(getFullKey("simChangeProtectionEnabled"), false);

    public static final StringStorageKey PREVIOUS_SIM_CARD_ID = StorageKey
            .newInstance(getFullKey("previousSimCardId"), "");

    public static final BooleanStorageKey SIM_CHANGE_DETECTION_INITIALIZED = StorageKey
            .newInstance(getFullKey("simChangeDetectionInitialized"), false);

    /**
     * Unlike the other flags this defaults to true, so a read before any value is stored yields
     * true.
     */
    public static final BooleanStorageKey SIM_UPDATE_ANDROID10 = StorageKey
            .newInstance(getFullKey("initialiseSimForAndroid10"), true);

    /**
     * "previousSimCardId" becomes "com.telnolin.android.theftprotection.previousSimCardId".
     */
    private static String getFullKey(String key) {
        return "com.telnolin.android.theftprotection." + key;
    }
}
