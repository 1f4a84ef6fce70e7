package com.telnolin.android.endconsumerappcomponents;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

/** Storage component to store and receive settings of the end consumer app.
 * The class to save and get the settings that are used by end consumer app.
 */
public final class EndConsumerAppStorage
    extends ObservableStorage<EndConsumerAppStorage.Listener> {
    /**
     * INSTANCE must stay above the key fields. Static fields initialize in textual order, and each
     * key calls INSTANCE.newKey, which would hit null if INSTANCE came later.
     */
    private static final EndConsumerAppStorage INSTANCE =
        new EndConsumerAppStorage();

    /** Key to indicate if something like a new installation shall be done for
     * upgrading the setup.
     */
    public static final ObservableKey<Boolean, Listener>
        RESET_SETUP_FOR_APP_UPGRADE = INSTANCE.newKey(
            StorageKey.newInstance(getFullKey("RESET_SETUP_FOR_APP_UPGRADE"),
                                   false));

    /** Key to indicate if users want license reminder notifications */
    public static final ObservableKey<Boolean, Listener>
        USER_WANTS_LICENSE_REMINDER_NOTIFICATIONS = INSTANCE.newKey(
            StorageKey.newInstance(
                    getFullKey("USER_WANTS_LICENSE_REMINDER_NOTIFICATIONS"),
                    true));

    /** Key to store the e-mail address which was used for activation */
    public static final ObservableKey<String, Listener>
        EMAIL_FOR_ACTIVATION = INSTANCE.newKey(
                StorageKey.newInstance(
                        getFullKey("EMAIL_FOR_ACTIVATION"),
                        ""));

    /** key to remember if the warning monitoring screen shall be shown */
    public static final ObservableKey<Boolean, Listener>
    SHOW_WARNING_MONITORING_SCREEN = INSTANCE.newKey(
            StorageKey.newInstance(
                    getFullKey("SHOW_WARNING_MONITORING_SCREEN"),
                    true));
    
    /** key to remember if a new newsletter exist  */
    public static final ObservableKey<Boolean, Listener>
    NEW_NEWSLETTER_EXIST = INSTANCE.newKey(
            StorageKey.newInstance(
                    getFullKey("NEW_NEWSLETTER_EXIST"),
                    false));
    
    /** key to store the newsletter hash value */
    public static final ObservableKey<String, Listener>
        NEWSLETTER_HASH_VALUE = INSTANCE.newKey(
            StorageKey.newInstance(
                    getFullKey("hashedvalueNewsletter"),
                    ""));
    
    /** Debug output of some contents.
     * 
     * @param context If necessary the context of the current entity.
     */
    public static String dumpStorageKeysAndValues(Context context) {
        // Only the first three keys are written to the dump. The warning screen and newsletter
        // keys are not included.
        StringBuilder result = new StringBuilder();
        result.append("EndConsumerAppStorage: \n");
        result.append("RESET_SETUP_FOR_APP_UPGRADE: " +
            RESET_SETUP_FOR_APP_UPGRADE.get() + "\n");
        result.append("USER_WANTS_LICENSE_REMINDER_NOTIFICATIONS: " +
                USER_WANTS_LICENSE_REMINDER_NOTIFICATIONS.get() + "\n");
        result.append("EMAIL_FOR_ACTIVATION: " +
                EMAIL_FOR_ACTIVATION.get() + "\n");
        result.append("\n");
        return result.toString();
    }

    /** Add the package name of the current class to the key.
     *
     * @param key The non full qualified key.
     * @return The full qualified key with package name.
     */
    private static String getFullKey(String key) {
        // The prefix keeps these stored names apart from keys of other storages. For example,
        // "EMAIL_FOR_ACTIVATION" becomes
        // "com.telnolin.android.endconsumerappcomponents.EMAIL_FOR_ACTIVATION". The stored
        // name comes from the string, not the field name ("hashedvalueNewsletter"), so changing a
        // string loses the values already saved.
        return "com.telnolin.android.endconsumerappcomponents." + key;
    }

    
    /**
     * Only INSTANCE exists; the keys are reached through the static fields.
     */
    private EndConsumerAppStorage() {
        // Do not allow instantiation outside.
    }

   
    @Override
    protected void runListener(Listener listener,
                               ObservableKey<?, Listener> key) {
        // Listeners receive the changed key and can compare it against the key constants above.
        listener.onEndConsumerAppStorageChanged(key);
    }

   public interface Listener {
        void onEndConsumerAppStorageChanged(ObservableKey<?, Listener> key);
    }
}
