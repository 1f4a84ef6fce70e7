/*
 * Lets an app declare its always-required and on-demand permissions through one static
 * implementation, and checks which of them are granted. Subclasses supply the arrays through the
 * doGet hooks, which the final getters wrap. Listeners kept in a copy-on-write list are told when
 * permissions change. Notification iterates a snapshot, so a listener may unregister during its
 * callback.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PermissionUtilities {

    public final static int PERMISSION_REQUEST_ID = 45;

    protected abstract String[] doGetAlwaysRequiredPermissions();
    protected abstract String[] doGetOnDemandPermissions();

    private static PermissionUtilities staticImplementation;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void setImplementation(PermissionUtilities implementation) {
        staticImplementation = implementation;
    }

    public static PermissionUtilities getImplementation() {
        return staticImplementation;
    }

    public final String[] getAlwaysRequiredPermissions() {
        String[] ret = doGetAlwaysRequiredPermissions();
        return ret;
    }

    public final String[] getOnDemandPermissions() {
        String[] ret = doGetOnDemandPermissions();
        return ret;
    }

    /**
     * Below API 23 the per-permission check is skipped, yet the result still depends on
     * battery-optimization whitelisting. From API 23 on, one denied permission returns false
     * before that check runs.
     */
    public final boolean hasAllAlwaysRequiredPermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : getAlwaysRequiredPermissions()) {
                if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return PowerSaverHelper.isWhiteListedFromBatteryOptimizations(context);
    }

    /**
     * Has no API-level guard, unlike hasAllAlwaysRequiredPermissions, and returns an empty array
     * when every permission is granted.
     */
    public final String[] getAlwaysRequiredButNotGrantedPermissions(Context context) {
        List<String> ret = new ArrayList<>();

        for (String permission : getAlwaysRequiredPermissions()) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                ret.add(permission);
            }
        }

        return ret.toArray(new String[0]);
    }

    public interface Listener {
        void onPermissionsUpdated();
    }

    public void registerListener(Listener listener) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per notification.
        if (listener != null && !listeners.contains(listener))  {
            listeners.add(listener);
        }
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyListenersOnPermissionsUpdated() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onPermissionsUpdated();
            }
        }
    }

    /**
     * Removing during iteration works because a CopyOnWriteArrayList iterator reads a snapshot
     * that does not change.
     */
    public void removeAllListeners() {
        for (Listener listener : listeners) {
            listeners.remove(listener);
        }
    }
}
