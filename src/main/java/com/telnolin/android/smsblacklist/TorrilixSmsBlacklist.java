package com.telnolin.android.smsblacklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.smsblacklist.InternalBlacklistItem;
import com.telnolin.android.internal.smsblacklist.SmsBlacklistManager;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Blacklist for blocking SMS based on the phone number.<p>
 * <p/>
 * This class has to be initialized with call to {@link #initialize(Context)} before use.<p>
 * Otherwise it will throw {@code TorrilixSmsBlacklistNotInitializedException}.<p>
 * <p/>
 * In order to use the blacklist effectively you will need to follow two steps:<ol>
 * <li> Fill it! You can add numbers to the
 * blacklist using {@link #addPhoneNumber(String)}.</li>
 * <li> Activate the blacklist using {@link #enable(boolean)}. By default it is disabled.</li>
 * </ol>
 */
@ClassEncryption
public final class TorrilixSmsBlacklist {

    /**
     * The receiver reads this flag on every SMS. It defaults to false, so blocking stays off until
     * enable(true) is called.
     */
    static final BooleanStorageKey BLACKLIST_ACTIVE = StorageKey.newInstance(getFullPreferenceKey("blacklistActive"), false);

    /**
     * Guards applicationContext so initialization and the initialized check see a consistent
     * value.
     */
    private static final Object LOCK = new Object();

    private static Context applicationContext;

    private TorrilixSmsBlacklist() {
    }

    /**
     * The package prefix keeps these keys apart from other entries in the same storage.
     */
    private static String getFullPreferenceKey(String key) {
        return "com.telnolin.android.smsblacklist." + key;
    }

    /**
     * Throws until initialize has stored a context.
     */
    private static void checkInitializeCalled() {
        synchronized (LOCK) {
            if (applicationContext == null) {
                throw new TorrilixSmsBlacklistNotInitializedException();
            }
        }
    }

    /**
     * Initialize library before first call to the library.<p>
     * This should be performed e.g. in an {@code android.app.Activity} or
     * an {@code android.app.Service} during creation because a {@code Context} instance is
     * required.<p>
     * <p/>
     * Callbacks are run on the main looper.
     *
     * @param context Application context.
     */
    public static void initialize(Context context) {
        initialize(context, new Handler(Looper.getMainLooper()));
    }

    /**
     * Initialize library before first call to the library.<p>
     * This should be performed e.g. in an {@code android.app.Activity} or
     * an {@code android.app.Service} during creation because a {@code Context} instance is
     * required.<p>
     * <p/>
     * Further calls after a successful initialization are ignored.
     *
     * @param context Application context.
     * @param handler Handler to execute callback methods on.
     */
    public static void initialize(Context context, Handler handler) {
        // The null checks run before the lock, so a rejected call leaves the library
        // uninitialized.
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        if (handler == null) {
            throw new NullPointerException("handler cannot be null");
        }
        synchronized (LOCK) {
            // The first successful call wins. A later call with another context or handler changes
            // nothing.
            if (applicationContext != null) {
                Log.w("TorrilixSmsBlacklist already initialized, returning");
                return;
            }
            // All three steps run under the lock, so checkInitializeCalled on another thread waits
            // until the manager and the receiver's handler are set. The receiver throws until
            // setHandler has run.
            applicationContext = context.getApplicationContext();
            SmsBlacklistManager.initialize(applicationContext);
            TorrilixSmsBlacklistReceiver.setHandler(handler);
        }
    }

    /**
     * Activates or deactivates the SMS blacklist.<p>
     * <p/>
     * Incoming SMS are only checked against the blacklist while it is enabled.
     *
     * @param enable Pass false, if you want to disable the SMS blacklist.
     *               Pass true if you want to start block SMS based on their phone numbers.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     */
    public static void enable(boolean enable) {
        checkInitializeCalled();
        // Takes effect on the next incoming SMS, because the receiver checks the flag per message.
        BLACKLIST_ACTIVE.set(applicationContext, enable);
    }

    /**
     * Tells whether the SMS blacklist is currently enabled or disabled.
     *
     * @return True if SMS blacklist is enabled. False otherwise.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     */
    public static boolean isEnabled() {
        checkInitializeCalled();
        return BLACKLIST_ACTIVE.get(applicationContext);
    }

    /**
     * Returns a list of blacklisted phone numbers.
     *
     * @return List with blacklisted phone numbers.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     */
    public static List<BlacklistItem> getItems() {
        checkInitializeCalled();
        // A fresh list of snapshot items, so changing it does not change the blacklist.
        List<BlacklistItem> list = new ArrayList<>();
        for (InternalBlacklistItem item : SmsBlacklistManager.getBlacklist()) {
            list.add(new BlacklistItem(item));
        }
        return list;
    }

    /**
     * Adds a phone number to the blacklist.
     *
     * @param number phone number to add to the blacklist.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     * @throws NullPointerException                      if {@code number} is {@code null}.
     */
    public static void addPhoneNumber(String number) {
        // The null check comes before the initialization check, so a null number always reports
        // NullPointerException.
        if (number == null) {
            throw new NullPointerException("phoneNumber cannot be null");
        }
        checkInitializeCalled();
        // Numbers are stored in cleaned form, so "+43 1 234" and "+431234" end up as the same
        // entry.
        SmsBlacklistManager.addToBlacklist(PhoneNumberCleaner.getCleanedPhoneNumber(number));
    }

    /**
     * Removes a phone number from the blacklist.
     *
     * @param number phone number to remove from the blacklist.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     * @throws NullPointerException                      if {@code number} is {@code null}.
     */
    public static void removePhoneNumber(String number) {
        if (number == null) {
            throw new NullPointerException("phoneNumber cannot be null");
        }
        checkInitializeCalled();
        // Cleaned the same way as in addPhoneNumber, so an entry can be removed using any
        // formatting of its number.
        SmsBlacklistManager.deleteFromBlacklist(PhoneNumberCleaner.getCleanedPhoneNumber(number));
    }

    /**
     * Clears the blacklist. Can be undone by calling {@link #addPhoneNumber(String)}
     * on all the previous blacklisted phone numbers.
     *
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     */
    public static void clear() {
        checkInitializeCalled();
        SmsBlacklistManager.clearBlacklist();
    }

    /**
     * Returns how often the given phone number has been blocked by the SMS blacklist.
     *
     * @param phoneNumber phone number to get the blocking statistics for.
     * @return How often SMS originating from given phone number have been blocked.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     * @throws NullPointerException                      if {@code phoneNumber} is {@code null}.
     */
    public static int getHitCount(String phoneNumber) {
        if (phoneNumber == null) {
            throw new NullPointerException("phoneNumber cannot be null");
        }
        checkInitializeCalled();
        return SmsBlacklistManager.getBlacklistHitCount(PhoneNumberCleaner.getCleanedPhoneNumber(phoneNumber));
    }

    /**
     * Returns how often SMS have been blocked by the actual phone.
     *
     * @return How often SMS have been blocked.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     */
    public static int getHitCountTotal() {
        checkInitializeCalled();
        return SmsBlacklistManager.getBlacklistHitCountTotal();
    }

    /**
     * Registers a listener for callback methods when these events happen.<p>
     * <p/>
     * The callback methods are run on the handler passed to initialization.
     *
     * @param listener Listener that receives the callbacks.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     * @throws NullPointerException                      if {@code listener} is {@code null}.
     */
    public static void registerListener(TorrilixSmsBlacklistListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        checkInitializeCalled();
        // Callbacks are posted to the handler given to initialize.
        TorrilixSmsBlacklistReceiver.addListener(listener);
    }

    /**
     * Unregisters a listener for callback methods of those events.
     *
     * @param listener Listener that was registered using
     *                 {@link #registerListener(TorrilixSmsBlacklistListener)}.
     * @throws TorrilixSmsBlacklistNotInitializedException if {@link #initialize(Context)} has
     *                                                   not been called.
     * @throws NullPointerException                      if {@code listener} is {@code null}.
     */
    public static void unregisterListener(TorrilixSmsBlacklistListener listener) {
        if (listener == null) {
            throw new NullPointerException("listener cannot be null");
        }
        checkInitializeCalled();
        TorrilixSmsBlacklistReceiver.removeListener(listener);
    }

}
