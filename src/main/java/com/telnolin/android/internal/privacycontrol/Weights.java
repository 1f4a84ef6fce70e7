/*
 * Supplies the starting weight for each permission, keyed by its upper-case short name.
 * getInitialPermissionWeights builds a fresh HashMap on every call, so a caller may change the
 * result without affecting later calls. WeightsDatabase.onCreate copies every entry into the
 * weights table. After that, the stored rows are what WeightsManager reads and what backend
 * updates overwrite, not this table.
 */
package com.telnolin.android.internal.privacycontrol;

import com.dexprotector.annotations.ClassEncryption;

import java.util.HashMap;
import java.util.Map;

@ClassEncryption
final class Weights {

    /**
     * Holds only static data, so the private constructor blocks instantiation.
     */
    private Weights() {
    }

    ////////// Initial Permission Weights  //////////////////////////////////////////////////////////

    public static Map<String, Double> getInitialPermissionWeights() {
        // A HashMap keeps no insertion order, so the alphabetical order below does not carry into
        // onCreate's inserts. That does not matter, because permission_name is the primary key. A
        // key repeated below would silently replace the earlier value, since put overwrites.
        final Map<String, Double> permissionsMap = new HashMap<String, Double>();
        // Every weight in this table is at least 1.0, and many entries share exactly 1.0, so each
        // listed permission adds at least 1.0 to WeightsManager.getSum.
        permissionsMap.put("ACCESS_CHECKIN_PROPERTIES", 1.0);
        // Keys must stay in this upper-case form. WeightsDatabaseClient.addOrUpdatePermission
        // upper-cases incoming names, so a backend update lands on the existing row instead of
        // adding a second one.
        permissionsMap.put("ACCESS_COARSE_LOCATION", 2.48);
        permissionsMap.put("ACCESS_FINE_LOCATION", 2.36);
        permissionsMap.put("ACCESS_LOCATION_EXTRA_COMMANDS", 1.36);
        permissionsMap.put("ACCESS_MOCK_LOCATION", 1.04);
        permissionsMap.put("ACCESS_NETWORK_STATE", 4.56);
        permissionsMap.put("ACCESS_SURFACE_FLINGER", 1.0);
        permissionsMap.put("ACCESS_WIFI_STATE", 3.16);
        permissionsMap.put("ACCOUNT_MANAGER", 1.0);
        permissionsMap.put("ADD_VOICEMAIL", 1.0);
        permissionsMap.put("AUTHENTICATE_ACCOUNTS", 1.0);
        permissionsMap.put("BATTERY_STATS", 1.04);
        permissionsMap.put("BIND_ACCESSIBILITY_SERVICE", 1.0);
        permissionsMap.put("BIND_APPWIDGET", 1.0);
        permissionsMap.put("BIND_DEVICE_ADMIN", 1.04);
        permissionsMap.put("BIND_INPUT_METHOD", 1.0);
        permissionsMap.put("BIND_REMOTEVIEWS", 1.0);
        permissionsMap.put("BIND_TEXT_SERVICE", 1.0);
        permissionsMap.put("BIND_VPN_SERVICE", 1.0);
        permissionsMap.put("BIND_WALLPAPER", 1.24);
        permissionsMap.put("BLUETOOTH", 1.12);
        permissionsMap.put("BLUETOOTH_ADMIN", 1.04);
        permissionsMap.put("BRICK", 1.0);
        permissionsMap.put("BROADCAST_PACKAGE_REMOVED", 1.0);
        permissionsMap.put("BROADCAST_SMS", 1.0);
        permissionsMap.put("BROADCAST_STICKY", 1.04);
        permissionsMap.put("BROADCAST_WAP_PUSH", 1.0);
        permissionsMap.put("CALL_PHONE", 1.52);
        permissionsMap.put("CALL_PRIVILEGED", 1.08);
        permissionsMap.put("CAMERA", 1.2);
        permissionsMap.put("CHANGE_COMPONENT_ENABLED_STATE", 1.04);
        permissionsMap.put("CHANGE_CONFIGURATION", 1.04);
        permissionsMap.put("CHANGE_NETWORK_STATE", 1.4);
        permissionsMap.put("CHANGE_WIFI_MULTICAST_STATE", 1.0);
        permissionsMap.put("CHANGE_WIFI_STATE", 1.6);
        permissionsMap.put("CLEAR_APP_CACHE", 1.08);
        permissionsMap.put("CLEAR_APP_USER_DATA", 1.0);
        permissionsMap.put("CONTROL_LOCATION_UPDATES", 1.0);
        permissionsMap.put("DELETE_CACHE_FILES", 1.0);
        permissionsMap.put("DELETE_PACKAGES", 1.2);
        permissionsMap.put("DEVICE_POWER", 1.04);
        permissionsMap.put("DIAGNOSTIC", 1.0);
        permissionsMap.put("DISABLE_KEYGUARD", 1.16);
        permissionsMap.put("DUMP", 1.0);
        permissionsMap.put("EXPAND_STATUS_BAR", 1.04);
        permissionsMap.put("FACTORY_TEST", 1.0);
        permissionsMap.put("FLASHLIGHT", 1.12);
        permissionsMap.put("FORCE_BACK", 1.0);
        permissionsMap.put("GET_ACCOUNTS", 1.64);
        permissionsMap.put("GET_PACKAGE_SIZE", 1.08);
        permissionsMap.put("GET_TASKS", 2.04);
        permissionsMap.put("GLOBAL_SEARCH", 1.0);
        permissionsMap.put("HARDWARE_TEST", 1.0);
        permissionsMap.put("INJECT_EVENTS", 1.0);
        permissionsMap.put("INSTALL_LOCATION_PROVIDER", 1.0);
        permissionsMap.put("INSTALL_PACKAGES", 1.24);
        permissionsMap.put("INTERNAL_SYSTEM_WINDOW", 1.0);
        // INTERNET carries the largest starting weight, 5.0, followed by READ_PHONE_STATE at 4.68
        // and ACCESS_NETWORK_STATE at 4.56. Suppose an update later arrives as "internet" with
        // weight 3.0. It is upper-cased to INTERNET and INSERT OR REPLACE overwrites this row, so
        // getSum drops by 2.0.
        permissionsMap.put("INTERNET", 5.0);
        permissionsMap.put("KILL_BACKGROUND_PROCESSES", 1.12);
        permissionsMap.put("MANAGE_ACCOUNTS", 1.0);
        permissionsMap.put("MANAGE_APP_TOKENS", 1.04);
        permissionsMap.put("MASTER_CLEAR", 1.0);
        permissionsMap.put("MODIFY_AUDIO_SETTINGS", 1.12);
        permissionsMap.put("MODIFY_PHONE_STATE", 1.12);
        permissionsMap.put("MOUNT_FORMAT_FILESYSTEMS", 1.0);
        permissionsMap.put("MOUNT_UNMOUNT_FILESYSTEMS", 1.44);
        permissionsMap.put("NFC", 1.0);
        permissionsMap.put("PERSISTENT_ACTIVITY", 1.04);
        permissionsMap.put("PROCESS_OUTGOING_CALLS", 1.16);
        permissionsMap.put("READ_CALENDAR", 1.0);
        permissionsMap.put("READ_CALL_LOG", 1.0);
        permissionsMap.put("READ_CONTACTS", 1.68);
        permissionsMap.put("READ_EXTERNAL_STORAGE", 1.32);
        permissionsMap.put("READ_FRAME_BUFFER", 1.0);
        permissionsMap.put("READ_HISTORY_BOOKMARKS", 1.0);
        permissionsMap.put("READ_INPUT_STATE", 1.0);
        permissionsMap.put("READ_LOGS", 1.4);
        permissionsMap.put("READ_PHONE_STATE", 4.68);
        permissionsMap.put("READ_PROFILE", 1.0);
        permissionsMap.put("READ_SMS", 1.84);
        permissionsMap.put("READ_SOCIAL_STREAM", 1.0);
        permissionsMap.put("READ_SYNC_SETTINGS", 1.0);
        permissionsMap.put("READ_SYNC_STATS", 1.0);
        permissionsMap.put("READ_USER_DICTIONARY", 1.0);
        permissionsMap.put("REBOOT", 1.0);
        permissionsMap.put("RECEIVE_BOOT_COMPLETED", 2.64);
        permissionsMap.put("RECEIVE_MMS", 1.04);
        permissionsMap.put("RECEIVE_SMS", 2.04);
        permissionsMap.put("RECEIVE_WAP_PUSH", 1.08);
        permissionsMap.put("RECORD_AUDIO", 1.16);
        permissionsMap.put("REORDER_TASKS", 1.0);
        permissionsMap.put("RESTART_PACKAGES", 1.44);
        permissionsMap.put("SEND_SMS", 2.32);
        permissionsMap.put("SET_ACTIVITY_WATCHER", 1.0);
        permissionsMap.put("SET_ALARM", 1.0);
        permissionsMap.put("SET_ALWAYS_FINISH", 1.0);
        permissionsMap.put("SET_ANIMATION_SCALE", 1.0);
        permissionsMap.put("SET_DEBUG_APP", 1.0);
        permissionsMap.put("SET_ORIENTATION", 1.0);
        permissionsMap.put("SET_POINTER_SPEED", 1.0);
        permissionsMap.put("SET_PREFERRED_APPLICATIONS", 1.0);
        permissionsMap.put("SET_PROCESS_LIMIT", 1.0);
        permissionsMap.put("SET_TIME", 1.0);
        permissionsMap.put("SET_TIME_ZONE", 1.0);
        permissionsMap.put("SET_WALLPAPER", 1.32);
        permissionsMap.put("SET_WALLPAPER_HINTS", 1.04);
        permissionsMap.put("SIGNAL_PERSISTENT_PROCESSES", 1.0);
        permissionsMap.put("STATUS_BAR", 1.0);
        permissionsMap.put("SUBSCRIBED_FEEDS_READ", 1.0);
        permissionsMap.put("SUBSCRIBED_FEEDS_WRITE", 1.0);
        permissionsMap.put("SYSTEM_ALERT_WINDOW", 1.72);
        permissionsMap.put("UPDATE_DEVICE_STATS", 1.08);
        permissionsMap.put("USE_CREDENTIALS", 1.0);
        permissionsMap.put("USE_SIP", 1.0);
        permissionsMap.put("VIBRATE", 2.24);
        permissionsMap.put("WAKE_LOCK", 2.8);
        permissionsMap.put("WRITE_APN_SETTINGS", 1.12);
        permissionsMap.put("WRITE_CALENDAR", 1.0);
        permissionsMap.put("WRITE_CALL_LOG", 1.0);
        permissionsMap.put("WRITE_CONTACTS", 1.16);
        // WRITE_EXTERNAL_STORAGE at 4.12 sits far above READ_EXTERNAL_STORAGE at 1.32. Each key is
        // weighted on its own, and nothing here links related pairs.
        permissionsMap.put("WRITE_EXTERNAL_STORAGE", 4.12);
        permissionsMap.put("WRITE_GSERVICES", 1.0);
        permissionsMap.put("WRITE_HISTORY_BOOKMARKS", 1.0);
        permissionsMap.put("WRITE_PROFILE", 1.0);
        permissionsMap.put("WRITE_SECURE_SETTINGS", 1.12);
        permissionsMap.put("WRITE_SETTINGS", 1.6);
        permissionsMap.put("WRITE_SMS", 1.32);
        permissionsMap.put("WRITE_SOCIAL_STREAM", 1.0);
        permissionsMap.put("WRITE_SYNC_SETTINGS", 1.0);
        // A permission added to this table reaches a database only when onCreate runs. onUpgrade
        // in WeightsDatabase is empty and DATABASE_VERSION is 1, so rows already created are not
        // refreshed from here by that path.
        permissionsMap.put("WRITE_USER_DICTIONARY", 1.0);

        // The map is not cached, and each call repeats every put. onCreate calls this once per
        // run.
        return permissionsMap;
    }
}
