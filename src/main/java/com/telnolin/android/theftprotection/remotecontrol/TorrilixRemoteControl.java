/*
 * Static entry point that registers remote commands under passwords, holds the settings for the
 * SMS receiver and passes command results to listeners. Public methods other than initialize and
 * enableCaseInsensitiveKeyComparison throw until initialize has run. Commands report back through
 * sendSms, which falls back to a permission notification when SEND_SMS is not granted, and through
 * notifyListeners, which maps the command class to one listener callback. The listener list and
 * the initialized flag share LOCK. The device administrator requirement and the separator are
 * stored through storage keys.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SmsSender;
import com.telnolin.android.theftprotection.TorrilixAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK PUBLIC
 */
public final class TorrilixRemoteControl {
    private TorrilixRemoteControl() {
        // cannot be instantiated
    }

    /**
     * Guarded by LOCK. The notifiers iterate over a copy, so listener callbacks run outside the
     * lock and may register or unregister listeners.
     */
    private final static List<TorrilixRemoteCommandListener> listeners = new ArrayList<>();

    private static final Object LOCK = new Object();

    /**
     * Package-visible. CommandMap does its own locking, and LOCK here only makes put and remove
     * wait for the initialized check.
     */
    static final CommandMap COMMANDS = new CommandMap();

    private static boolean initialized = false;

    /**
     * Assigned by every initialize call, even a repeated one, and used by sendSms for the SEND_SMS
     * permission check.
     */
    private static Context staticContext;

    private static void checkInitialized() {
        if (!initialized) {
            throw new TorrilixRemoteControlNotInitializedException();
        }
    }

    /**
     * Without SEND_SMS nothing is sent, and each listener gets onPermissionNotAvailable instead,
     * so the commands do not check the permission themselves.
     */
    protected static void sendSms(final String number, final String smsText) {
        if (TorrilixPermissionChecker.hasOwnAppPermission(staticContext, Manifest.permission.SEND_SMS)) {
            SmsSender.sendSms(number, smsText);
        } else {
            notifyListenersPermissionNotAvailable(Manifest.permission.SEND_SMS);
        }
    }

    private static List<TorrilixRemoteCommandListener> copyListeners() {
        synchronized (LOCK) {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Each listener gets the callback for the exact class, so TorrilixRemoteCommandLock.class
     * calls onRemoteCommandLock. Any other class, such as a custom subclass, calls no callback.
     */
    protected static void notifyListeners(Class<? extends TorrilixRemoteCommand> commandClass) {
        for (TorrilixRemoteCommandListener listener : copyListeners()) {
            if (commandClass == TorrilixRemoteCommandAlarm.class) {
                listener.onRemoteCommandAlarm();
            } else if (commandClass == TorrilixRemoteCommandLocate.class) {
                listener.onRemoteCommandLocate();
            } else if (commandClass == TorrilixRemoteCommandLock.class) {
                listener.onRemoteCommandLock();
            } else if (commandClass == TorrilixRemoteCommandWipe.class) {
                listener.onRemoteCommandWipe();
            }
        }
    }

    protected static void notifyListenersPermissionNotAvailable(String permission) {
        Log.w(permission + " permission not available");

        for (TorrilixRemoteCommandListener listener : copyListeners()) {
            listener.onPermissionNotAvailable(permission);
        }
    }

    public static void initialize(Context context) {
        initialize(context, new Handler(Looper.getMainLooper()));
    }

    /**
     * Both arguments are checked before any state changes. A second call logs a warning and
     * returns without replacing the handler, although staticContext has already been replaced.
     */
    public static void initialize(Context context, Handler handler) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        } else if (handler == null) {
            throw new NullPointerException("handler cannot be null");
        }
        staticContext = context;
        synchronized (LOCK) {
            if (initialized) {
                Log.w("TORRILIX Remote Control already initialized");
                return;
            } else {
                initialized = true;
            }
            // Setting the receiver's handler inside the lock means that only the call that flipped
            // initialized can set it.
            TorrilixRemoteControlSmsReceiver.setHandler(handler);
        }
        Log.i("Remote control initialized");
    }


    /**
     * Volatile and not guarded by LOCK, so it can be set before initialize and read from any
     * thread.
     */
    private static volatile boolean staticCaseInsensitiveKeyComparison = false;

    static boolean isCaseInsensitiveKeyComparisonEnabled() {
        return staticCaseInsensitiveKeyComparison;
    }

    public static void enableCaseInsensitiveKeyComparison(boolean caseInsensitiveKeyComparison) {
        staticCaseInsensitiveKeyComparison = caseInsensitiveKeyComparison;
    }

    /**
     * Null arguments throw before the lock is taken. A password that is already present is
     * overwritten, so the last command added under it wins.
     */
    public static void addCommand(String commandPassword, final TorrilixRemoteCommand command) {
        if (commandPassword == null) {
            throw new NullPointerException("key cannot be null");
        } else if (command == null) {
            throw new NullPointerException("command cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
            COMMANDS.put(commandPassword, command);
        }
    }

    public static void removeCommands(Class<? extends TorrilixRemoteCommand> commandClass) {
        if (commandClass == null) {
            throw new NullPointerException("commandClass cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
            COMMANDS.remove(commandClass);
        }
    }

    /**
     * The lock is held only for the check, and the filter is handed to the receiver outside it, as
     * are the other receiver settings below.
     */
    public static void setFilter(TorrilixRemoteControlSmsFilter filter) {
        synchronized (LOCK) {
            checkInitialized();
        }
        TorrilixRemoteControlSmsReceiver.setFilter(filter);
    }

    public static void enablePasswordCheck(final boolean passwordCheckEnabled) {
        synchronized (LOCK) {
            checkInitialized();
        }
        TorrilixRemoteControlSmsReceiver.enablePasswordCheck(passwordCheckEnabled);
    }

    public static void setWrongPasswordHandler(final TorrilixRemoteControlWrongPasswordHandler wrongPasswordHandler) {
        synchronized (LOCK) {
            checkInitialized();
        }
        TorrilixRemoteControlSmsReceiver.setWrongPasswordHandler(wrongPasswordHandler);
    }

    /**
     * Stored through a storage key with the given context, not in a static field, so the value is
     * read back from storage.
     */
    public static void requireDeviceAdministratorForAllCommands(Context context, boolean value) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
        }
        RemoteControlStorageKeys.REQUIRE_DEVICE_ADMIN_FOR_ALL_COMMANDS.set(context, value);
    }

    public static boolean isDeviceAdministratorRequiredForAllCommands(Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
        }
        return RemoteControlStorageKeys.REQUIRE_DEVICE_ADMIN_FOR_ALL_COMMANDS.get(context);
    }

    /**
     * Only null is rejected; any other string, including an empty one, is stored as given.
     */
    public static void setMessageSeparator(Context context, String separator) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        } else if (separator == null) {
            throw new NullPointerException("separator cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
        }
        RemoteControlStorageKeys.COMMAND_PASSWORD_SEPARATOR.set(context, separator);
    }

    public static String getMessageSeparator(final Context context) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
        }
        return RemoteControlStorageKeys.COMMAND_PASSWORD_SEPARATOR.get(context);
    }

    public static void enablePersistentAlarm(final Context context, final boolean enable) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        synchronized (LOCK) {
            checkInitialized();
            // Unlike the receiver settings above, this call runs while LOCK is held.
            TorrilixAlarm.enablePersistentAlarm(context, enable);
        }
    }

    public static void registerListener(TorrilixRemoteCommandListener listener) {
        synchronized (LOCK) {
            checkInitialized();

            // Null and already registered listeners are ignored, so each listener appears at most
            // once, compared with equals.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void unregisterListener(TorrilixRemoteCommandListener listener) {
        synchronized (LOCK) {
            checkInitialized();

            // Removing a listener that is not registered does nothing.
            if (listener != null) {
                listeners.remove(listener);
            }
        }
    }

}
