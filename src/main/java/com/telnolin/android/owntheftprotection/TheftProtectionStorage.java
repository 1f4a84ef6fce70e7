/*
 * Keeps the theft protection settings as observable keys on one private shared instance, so other
 * code can read and write them and hear about changes. Each key wraps a StorageKey, whose name is
 * prefixed by getFullKey, in INSTANCE.newKey. Listeners sign up through registerListener with a
 * collection of keys. When the base class reports a change, it calls runListener, which passes the
 * key to the listener. dumpStorageKeysAndValues reads the current values into readable text.
 */
package com.telnolin.android.owntheftprotection;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.Collection;

/**
 * Observable storage of the theft protection settings.
 */
public final class TheftProtectionStorage extends ObservableStorage<TheftProtectionStorage.Listener> {

    private TheftProtectionStorage() {

        //Constructor that can not be called to disallow the instantiation of this class;
    }

    /**
     * Only this class can create keys on INSTANCE, so the key argument is one of the constants
     * below, and a listener can test it against them.
     */
    public interface Listener {
        void onTheftProtectionStorageChanged(ObservableKey<?, Listener> key);
    }

    /**
     * This must stay above the key constants. Static fields initialize in source order, and every
     * key calls INSTANCE.newKey, which would throw on a null INSTANCE if this line came later.
     */
    private static final TheftProtectionStorage INSTANCE = new TheftProtectionStorage();


    /**
     * Plain public static fields rather than StorageKeys: they start as null in each process,
     * changing them notifies no listener, and the dump leaves them out.
     */
    public static String password = null;
    public static String pin = null;

    //region Keys

    public static final ObservableKey<Boolean, Listener> USER_WANTS_REMOTE_TRACK =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_REMOTE_TRACK"), false));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_REMOTE_LOCK =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_REMOTE_LOCK"), false));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_REMOTE_ALARM =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_REMOTE_ALARM"), false));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_REMOTE_WIPE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_REMOTE_WIPE"), false));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_SIM_CHANGE_DETECTION =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_SIM_CHANGE_DETECTION"), false));

    /**
     * Only four boolean keys are passed true: this one,
     * USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION, UPDATE_SIM_CARD_ID and
     * USER_WANTS_RESPONSE_SMS.
     */
    public static final ObservableKey<Boolean, Listener> LOCK_DEVICE_ON_SIM_CHANGE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("LOCK_DEVICE_ON_SIM_CHANGE"), true));

    public static final ObservableKey<Boolean, Listener> SEND_SIM_CHANGE_MESSAGE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("SEND_SIM_CHANGE_MESSAGE"), false));

    /**
     * SimChangeDetection sends the SIM change SMS to this number; its second argument is an empty
     * string, not null.
     */
    public static final ObservableKey<String, Listener> SIM_CHANGE_MESSAGE_PHONE_NUMBER =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("SIM_CHANGE_MESSAGE_PHONE_NUMBER"), ""));

    public static final ObservableKey<Boolean, Listener> ENABLE_RESET_PASSWORD_BY_SMS_CONTROLS =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("ENABLE_RESET_PASSWORD_BY_SMS_CONTROLS"), false));

    public static final ObservableKey<Boolean, Listener> USE_RC_WHITELIST =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USE_RC_WHITELIST"), false));

    public static final ObservableKey<Boolean, Listener> ALLOW_RESET_PASSWORD_SMS =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("ALLOW_RESET_PASSWORD_SMS"), false));

    public static final ObservableKey<String, Listener> RESET_PASSWORD_SMS_ACCEPTED_SENDER =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("RESET_PASSWORD_SMS_ACCEPTED_SENDER"), ""));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION"), true));

    /**
     * Read by SimChangeDetection: while true, a change with an empty previous SIM id is only
     * recorded as the current SIM, and that code then sets it false.
     */
    public static final ObservableKey<Boolean, Listener> UPDATE_SIM_CARD_ID =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("UPDATE_SIM_CARD_ID"), true));

    public static final ObservableKey<Boolean, Listener> USER_WANTS_RESPONSE_SMS =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("USER_WANTS_RESPONSE_SMS"), true));

    public static final ObservableKey<Boolean, Listener> WIZARD_USER_WANTS_ALL_REMOTE_COMMANDS =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("WIZARD_USER_WANTS_ALL_REMOTE_COMMANDS"), false));
    //endregion

    private static String getFullKey(String postfix) {
        // Every stored key gets this prefix, for example "LOCK_DEVICE_ON_SIM_CHANGE" becomes
        // "com.telnolin.android.endconsumerappcomponents.theftprotection.LOCK_DEVICE_ON_SIM_CHANGE".
        // Changing the prefix leaves the values saved under the old names unread.
        return "com.telnolin.android.endconsumerappcomponents.theftprotection." + postfix;
    }

    /**
     * Builds one "NAME: value" line per entry, for example "USER_WANTS_REMOTE_ALARM: false", and
     * ends with a blank line. The two PASSWORD_SAVED lines come from the password classes via
     * context, not from keys here. USE_RC_WHITELIST,
     * USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION and UPDATE_SIM_CARD_ID are not listed, and
     * the order differs from the declarations.
     */
    public static String dumpStorageKeysAndValues(Context context) {

        // String.valueOf prints a null string value as "null" instead of throwing.
        return "Theft Protection settings: \n" +
                "USER_WANTS_REMOTE_ALARM" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.get()) +
                "\n" +

                "USER_WANTS_REMOTE_LOCK" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get()) +
                "\n" +

                "USER_WANTS_REMOTE_TRACK" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.get()) +
                "\n" +

                "USER_WANTS_REMOTE_WIPE" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.get()) +
                "\n" +

                "USER_WANTS_SIM_CHANGE_DETECTION" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.get()) +
                "\n" +

                "LOCK_DEVICE_ON_SIM_CHANGE" +
                ": " +
                String.valueOf(TheftProtectionStorage.LOCK_DEVICE_ON_SIM_CHANGE.get()) +
                "\n" +

                "SEND_SIM_CHANGE_MESSAGE" +
                ": " +
                String.valueOf(TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE.get()) +
                "\n" +

                "SIM_CHANGE_MESSAGE_PHONE_NUMBER" +
                ": " +
                String.valueOf(TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get()) +
                "\n" +

                "ENABLE_RESET_PASSWORD_BY_SMS_CONTROLS" +
                ": " +
                String.valueOf(TheftProtectionStorage.ENABLE_RESET_PASSWORD_BY_SMS_CONTROLS.get()) +
                "\n" +

                "ALLOW_RESET_PASSWORD_SMS" +
                ": " +
                String.valueOf(TheftProtectionStorage.ALLOW_RESET_PASSWORD_SMS.get()) +
                "\n" +

                "RESET_PASSWORD_SMS_ACCEPTED_SENDER" +
                ": " +
                String.valueOf(TheftProtectionStorage.RESET_PASSWORD_SMS_ACCEPTED_SENDER.get()) +
                "\n" +

                "WIZARD_USER_WANTS_ALL_REMOTE_COMMANDS" +
                ": " +
                String.valueOf(TheftProtectionStorage.WIZARD_USER_WANTS_ALL_REMOTE_COMMANDS.get()) +
                "\n" +

                "TORRILIX_DEVICE_LOCKER_PASSWORD_SAVED" +
                ": " +
                String.valueOf(TorrilixDeviceLockerPassword.isPasswordSaved(context)) +
                "\n" +

                "TORRILIX_REMOTE_CONTROL_COMMAND_PASSWORD_SAVED" +
                ": " +
                String.valueOf(TorrilixRemoteControlPassword.isPasswordSaved(context)) +
                "\n" +

                "USER_WANTS_RESPONSE_SMS" +
                ": " +
                String.valueOf(TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.get()) +
                "\n" +

                "\n";
    }

    /**
     * The base class calls this for each listener it notifies; it only forwards the key, so the
     * listener's work runs on the thread that notifies.
     */
    @Override
    protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
        listener.onTheftProtectionStorageChanged(key);
    }

    /**
     * A static entry point, because outside code cannot reach the private INSTANCE; the key
     * collection goes unchanged to the base class registration.
     */
    public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys) {
        INSTANCE.registerListenerFromSubclass(listener, keys);
    }

    /**
     * Removes the listener from the shared instance through the base class.
     */
    public static void unregisterListener(Listener listener) {
        INSTANCE.unregisterListenerFromSubclass(listener);
    }
}
