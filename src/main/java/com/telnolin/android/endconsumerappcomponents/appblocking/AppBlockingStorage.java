package com.telnolin.android.endconsumerappcomponents.appblocking;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

/**
 * Process-wide observable storage for app-blocking settings, reached only through static methods
 * that act on one private instance. Listeners subscribe to a collection of keys. When one of those
 * keys changes, the base class calls runListener, which forwards the changed key to
 * onAppBLockingStorageChanged.
 */
public class AppBlockingStorage extends ObservableStorage<AppBlockingStorage.Listener> {

    /**
     * Must stay above the key field: static initialisers run in textual order, and the key is
     * created through this instance, which would otherwise still be null.
     */
    private static final AppBlockingStorage INSTANCE = new AppBlockingStorage();

    /**
     * Boolean key stored under its package-prefixed name and built by passing true to
     * StorageKey.newInstance.
     */
    public final static ObservableKey<Boolean, AppBlockingStorage.Listener> USER_WANTS_APP_BLOCKING_WARNINGS
            = INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_APP_BLOCKING_WARNINGS"), true));

    private AppBlockingStorage() {
    }

    /**
     * Prefixes the package name, e.g. "X" becomes
     * "com.telnolin.android.endconsumerappcomponents.appblocking.X".
     */
    private static String getFullKey(String key) {
        return "com.telnolin.android.endconsumerappcomponents.appblocking." + key;
    }

    @Override
    protected void runListener(AppBlockingStorage.Listener listener, ObservableKey<?, AppBlockingStorage.Listener> key) {
        listener.onAppBLockingStorageChanged(key);
    }

    public interface Listener {
        void onAppBLockingStorageChanged(ObservableKey<?, AppBlockingStorage.Listener> key);
    }

    public static void registerListener(AppBlockingStorage.Listener listener, Collection<ObservableKey<?, AppBlockingStorage.Listener>> keys) {
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    public static void unregisterListener(AppBlockingStorage.Listener listener) {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }
}
