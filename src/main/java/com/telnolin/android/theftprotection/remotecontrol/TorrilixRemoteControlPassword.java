/*
 * Static wrapper around one shared Password object that saves, compares and clears the remote
 * control password through two storage keys. Registered listeners are told after each save or
 * clear. They are called outside the lock, on the calling thread, and only after the Password call
 * has returned without throwing.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.password.Password;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK PUBLIC
 */
@ClassEncryption
@StringEncryption
public final class TorrilixRemoteControlPassword {
    private TorrilixRemoteControlPassword() {
        // cannot be instantiated
    }

    private final static List<TorrilixRemoteControlPasswordListener> listeners = new ArrayList<>();

    private static final Object LOCK = new Object();

    /**
     * Built once from the two password storage keys. Every password method here goes through this
     * single instance.
     */
    private final static Password PASSWORD =
            new Password(RemoteControlPasswordStorageKeys.STORAGE_KEY_NOT_HASHED,
                    RemoteControlPasswordStorageKeys.STORAGE_KEY);

    /**
     * Iterates over a copy, so a listener may unregister itself when called.
     */
    private static void notifyListenersPasswordSaved() {
        for (TorrilixRemoteControlPasswordListener listener : copyListeners()) {
            listener.onRemoteControlPasswordSaved();
        }
    }

    private static List<TorrilixRemoteControlPasswordListener> copyListeners() {
        synchronized (LOCK) {
            return new ArrayList<>(listeners);
        }
    }

    private static void notifyListenersPasswordRemoved() {
        for (TorrilixRemoteControlPasswordListener listener : copyListeners()) {
            listener.onRemoteControlPasswordRemoved();
        }
    }

    public static void savePassword(Context context, String password) {
        PASSWORD.savePassword(context, password);
        // Listeners are called only after savePassword returns, so none are notified if it throws.
        notifyListenersPasswordSaved();
    }

    public static boolean equalsSavedPassword(Context context, String password) {
        // The comparison is left to Password, and listeners are not involved.
        return PASSWORD.equalsSavedPassword(context, password);
    }

    public static void clearPassword(Context context) {
        PASSWORD.clearPassword(context);
        // No check comes first, so listeners hear of a removal even when no password was saved.
        notifyListenersPasswordRemoved();
    }

    public static boolean isPasswordSaved(Context context) {
        // Reads the stored state on each call, through the same instance the save and clear calls
        // use.
        return PASSWORD.isPasswordSaved(context);
    }

    /**
     * Unlike TorrilixRemoteControl, no initialize is needed. Null and duplicate listeners are
     * ignored.
     */
    public static void registerListener(TorrilixRemoteControlPasswordListener listener) {
        synchronized (LOCK) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(TorrilixRemoteControlPasswordListener listener) {
        synchronized (LOCK) {
            // Unregistering a null or unknown listener does nothing.
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }
}
