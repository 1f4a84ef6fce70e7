package com.telnolin.android.googlebilling;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Holds the stored Google Play licensing state as observable keys on one private singleton:
 * whether the user has a valid license, whether it renews automatically, and the purchase date.
 * Listeners register through the static methods for a chosen set of keys, and runListener tells
 * each one which key changed.
 */
public final class GooglePlayPurchasingStorage extends ObservableStorage<GooglePlayPurchasingStorage.Listener> {
    public interface Listener {
        void onLicensingPreferenceChanged(ObservableKey<?, Listener> key);
    }

    private static String getFullKey(String keyName) {
        // For example, "PURCHASE_DATE" becomes
        // "com.telnolin.android.lite.googlebilling.PURCHASE_DATE".
        return "com.telnolin.android.lite.googlebilling." + keyName;
    }

    /**
     * This field must stay above the keys, because static fields are set up in order and each key
     * is created through INSTANCE.newKey.
     */
    private static final GooglePlayPurchasingStorage INSTANCE = new GooglePlayPurchasingStorage();

    /**
     * 1000 * 60 = 60000.
     */
    public static final long KEEP_LICENSE_PERIOD = 1000 * 60;
    private static final long KEEP_LICENSE_PERIOD_DAYS = 1L;

    /**
     * Reads false until a value has been stored.
     */
    public static final ObservableKey<Boolean, Listener> USER_HAS_VALID_LICENSE = INSTANCE
            .newKey(StorageKey.newInstance(getFullKey("USER_HAS_VALID_LICENSE"), false));

    /**
     * Reads 0L when no purchase date has been stored.
     */
    public static final ObservableKey<Long, Listener> PURCHASE_DATE = INSTANCE
            .newKey(StorageKey.newInstance(getFullKey("PURCHASE_DATE"), 0L));
    public static final ObservableKey<Boolean, Listener> LICENSE_IS_AUTORENEWED = INSTANCE
            .newKey(StorageKey.newInstance(getFullKey("LICENSE_IS_AUTORENEWED"), false));

    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
        listener.onLicensingPreferenceChanged(key);
    }

    private GooglePlayPurchasingStorage() {
    }

    /**
     * Lists the three values in a fixed order, one per line, and ends the text with two newlines.
     */
    public static String dumpStorageKeysAndValues(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("GooglePlayPurchasingStorage: ").append("\n");

        sb.append("USER_HAS_VALID_LICENSE: ").append(USER_HAS_VALID_LICENSE.get()).append("\n");
        sb.append("LICENSE_IS_AUTORENEWED: ").append(LICENSE_IS_AUTORENEWED.get()).append("\n");
        sb.append("PURCHASE_DATE: ").append(PURCHASE_DATE.get());

        sb.append("\n\n");

        return sb.toString();
    }

    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys) {
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    public static void unregisterListener(Listener listener) {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }
}
