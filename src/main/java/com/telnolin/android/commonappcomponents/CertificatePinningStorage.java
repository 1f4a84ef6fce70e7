/*
 * Holds the certificate pinning settings as observable keys on one shared storage instance: an
 * enabled flag, an initial leaf, intermediate and root hash, and a current leaf, intermediate and
 * root hash, each with a hardcoded default. Callers read and write values through the public keys
 * and register listeners through the static methods. When a key changes, runListener forwards it
 * to each listener's onNewCertificateHashes. dumpStorageKeysAndValues reads all seven keys into
 * one text block for diagnostics.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;

import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Stores the pinned certificate hashes. The default pins are hardcoded in this class.
 */
public final class CertificatePinningStorage extends ObservableStorage<CertificatePinningStorage.Listener>
{
    /**
     * This is a wildcard pattern that matches any subdomain of the host, and it is exposed as a
     * public constant.
     */
    public static final String hostname = "*.vendor.example";

    /**
     * This must be declared above the keys, because static fields initialize in textual order and
     * every key is built through INSTANCE.newKey. If it moved below them, INSTANCE would still be
     * null while the keys are created.
     */
    private static final CertificatePinningStorage INSTANCE = new CertificatePinningStorage();

    /**
     * Prefixes keys with the package name, e.g. "LEAF_CERTIFICATE" becomes
     * "com.telnolin.android.commonappcomponents.LEAF_CERTIFICATE".
     */
    private static String getFullKey(String key)
    {
        // The prefix keeps these storage names apart from keys with the same short name elsewhere.
        return "com.telnolin.android.commonappcomponents." + key;
    }

    /**
     * The default is false, so pinning stays off until a true value is stored.
     */
    public final static ObservableKey<Boolean, Listener> CERTIFICATE_PINNING_ENABLED
            = INSTANCE.newKey(StorageKey.newInstance(getFullKey("CERTIFICATE_PINNING_ENABLED"), false));

    /**
     * The default hash is used until another value is stored under this key.
     */
    public static final ObservableKey<String, Listener> INITIAL_LEAF_CERTIFICATE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("INITIAL_LEAF_CERTIFICATE"),
                                                   "sha256/qtAacYWTAUHbJ/EBbQikgT/OmW9EUZL394KHbugiShA="));

    public static final ObservableKey<String, Listener> INITIAL_INTERMEDIATE_CERTIFICATE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("INITIAL_INTERMEDIATE_CERTIFICATE"),
                                                   "sha256/S4AbJNGvyS57nzJwv8sPMUML8VHSqH1vbiBftdPcErI="));

    public static final ObservableKey<String, Listener> INITIAL_ROOT_CERTIFICATE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("INITIAL_ROOT_CERTIFICATE"),
                                                   ""));


    /**
     * Built with the same default as INITIAL_LEAF_CERTIFICATE but under a key of its own, so
     * replacing the current pin keeps the initial one; the same holds for the intermediate and
     * root pairs below.
     */
    public static final ObservableKey<String, Listener> LEAF_CERTIFICATE = INSTANCE.newKey(StorageKey.newInstance(getFullKey("LEAF_CERTIFICATE"), "sha256/qtAacYWTAUHbJ/EBbQikgT/OmW9EUZL394KHbugiShA="));
    public static final ObservableKey<String, Listener> INTERMEDIATE_CERTIFICATE = INSTANCE.newKey(StorageKey.newInstance(getFullKey("INTERMEDIATE_CERTIFICATE"), "sha256/S4AbJNGvyS57nzJwv8sPMUML8VHSqH1vbiBftdPcErI="));
    public static final ObservableKey<String, Listener> ROOT_CERTIFICATE = INSTANCE.newKey(StorageKey.newInstance(getFullKey("ROOT_CERTIFICATE"), ""));

    public interface Listener
    {
        void onNewCertificateHashes(ObservableKey<?, Listener> changedKey);
    }

    /**
     * Forwards the generic change callback to this class's Listener type by passing on the key
     * that changed.
     */
    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> changedKey)
    {
        listener.onNewCertificateHashes(changedKey);
    }

    /**
     * Hands the listener and its chosen keys to the shared INSTANCE. The key type ties each key to
     * this storage's Listener, so keys from another storage do not fit here.
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys)
    {
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    /**
     * Removes the listener from the shared INSTANCE.
     */
    public static void unregisterListener(Listener listener)
    {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }

    /**
     * The context is not read; every value comes from a key's get(). The trailing blank line
     * separates this block from any text appended after it.
     */
    public static String dumpStorageKeysAndValues(Context context)
    {
        return "CertificatePinningStorage: \n"
                + "INITIAL_LEAF_CERTIFICATE: " + INITIAL_LEAF_CERTIFICATE.get() + "\n"
                + "INITIAL_INTERMEDIATE_CERTIFICATE: " + INITIAL_INTERMEDIATE_CERTIFICATE.get() + "\n"
                + "INITIAL_ROOT_CERTIFICATE: " + INITIAL_ROOT_CERTIFICATE.get() + "\n"
                + "LEAF_CERTIFICATE: " + LEAF_CERTIFICATE.get() + "\n"
                + "INTERMEDIATE_CERTIFICATE: " + INTERMEDIATE_CERTIFICATE.get() + "\n"
                + "ROOT_CERTIFICATE: " + ROOT_CERTIFICATE.get() + "\n"
                + "CERTIFICATE_PINNING_ENABLED: " + CERTIFICATE_PINNING_ENABLED.get() + "\n\n";
    }

}
