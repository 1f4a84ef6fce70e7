/*
 * Holds the stored settings that the SMS receiver reads: the remote-control sender, whether device
 * administrator rights are required before any SMS is handled, and the separator between command
 * and password.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

final class RemoteControlStorageKeys {

    static final StringStorageKey REMOTE_CONTROL_SENDER = StorageKey.newInstance(getFullKey("remoteControlSender"), "");

    static final BooleanStorageKey REQUIRE_DEVICE_ADMIN_FOR_ALL_COMMANDS = StorageKey.newInstance(getFullKey("requireDeviceAdminForAllCommands"), false);

    /**
     * Defaults to a colon, so an SMS body of the form key:password splits into a command key and a
     * password.
     */
    static final StringStorageKey COMMAND_PASSWORD_SEPARATOR = StorageKey.newInstance(getFullKey("commandPasswordSeparator"), ":");

    private RemoteControlStorageKeys() {}

    private static String getFullKey(final String key) {
        return "com.telnolin.android.theftprotection.remotecontrol." + key;
    }

}
