/*
 * Keeps the observable setting for the email address that infection upload replies go to, and
 * notifies registered Listener instances when a key changes. The address is stored under a
 * package-prefixed key with an empty default. SendInfectionDialog reads it to prefill its field
 * and writes it when the user sends.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections.upload;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

public final class InfectionUploadStorage
    extends ObservableStorage<InfectionUploadStorage.Listener> {
    /**
     * Singleton!
     */
    private static final InfectionUploadStorage INSTANCE = new InfectionUploadStorage();
    /**
     * Relies on INSTANCE being declared above, because static fields are initialized in textual
     * order and newKey is called on it here.
     */
    public static final ObservableKey<String, Listener>
        RESPONSE_EMAIL_ADDRESS = INSTANCE.newKey(
        StorageKey.newInstance(getFullKey("RESPONSE_EMAIL_ADDRESS"), "")
    );

    /**
     * Prefixes keys with this package, e.g. "RESPONSE_EMAIL_ADDRESS" becomes
     * "com.telnolin.android.endconsumerappcomponents.scanner.infections.upload.RESPONSE_EMAIL_ADDRESS".
     */
    private static String getFullKey(String afterDot) {
        return "com.telnolin.android.endconsumerappcomponents.scanner.infections.upload." + afterDot;
    }

    private InfectionUploadStorage() {
    }

    public interface Listener {
        void onInfectionUploadStorageChanged(ObservableKey<?, Listener> key);
    }

    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
        // Forwards the changed key so a listener registered for several keys can tell which one
        // fired.
        listener.onInfectionUploadStorageChanged(key);
    }
}
