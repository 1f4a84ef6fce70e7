/*
 * Handles incoming SMS broadcasts by turning each PDU into a message and checking whether it holds
 * a remote command followed by a password. A message that passes the optional filter is split on
 * the stored separator. When the first part names a known command, the broadcast is aborted. The
 * command is then posted to the handler if the password matches, or reported to the wrong-password
 * handler if it does not. Handler, filter, password-check flag and wrong-password handler are
 * static, set through package-private setters, and read and written under one lock. The handler
 * must be set before an SMS arrives, or onReceive drops every message.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.password.NoTorrilixPasswordAvailableException;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

import java.util.regex.Pattern;

/**
 * Receives SMSs for {@link TorrilixRemoteControl}.
 */
@ClassEncryption
public final class TorrilixRemoteControlSmsReceiver extends BroadcastReceiver {

    /**
     * Guards the static configuration and the whole of onReceive, so a setter call cannot change
     * the configuration halfway through processing a message.
     */
    private static final Object LOCK = new Object();

    private static Handler staticHandler;

    private static TorrilixRemoteControlSmsFilter staticFilter;

    /**
     * When false, a body with no separator is also accepted as a bare command key and executed
     * with no password comparison.
     */
    private static boolean staticIsPasswordCheckEnabled = true;

    private static TorrilixRemoteControlWrongPasswordHandler staticWrongPasswordHandler;

    static void setHandler(final Handler handler) {
        synchronized (LOCK) {
            staticHandler = handler;
        }
    }

    /**
     * @param commandSmsParts expects that length of this array is 2
     */
    private static String getPasswordReceived(final String[] commandSmsParts) {
        return commandSmsParts[1].trim();
    }

    /**
     * @param commandSmsParts expects that length of this array is 2
     */
    private static String getCommandKey(final String[] commandSmsParts) {
        return commandSmsParts[0].trim();
    }

    private static TorrilixRemoteCommand getCommand(final String key, final boolean ignoreCase) {
        final TorrilixRemoteCommand command = TorrilixRemoteControl.COMMANDS.get(key, ignoreCase);

        if (command == null) {
            Log.w("Received unknown command or sms does not contain a remote command");
        }

        return command;
    }

    /**
     * The remote-control password takes precedence, and the device locker password is consulted
     * only when no remote-control password is saved.
     */
    private static boolean isPasswordSaved(final Context context) {
        if (TorrilixRemoteControlPassword.isPasswordSaved(context)) {
            return true;
        } else {
            return TorrilixDeviceLockerPassword.isPasswordSaved(context);
        }
    }

    private static boolean equalsSavedPassword(final Context context, final String passwordReceived) {
        if (TorrilixRemoteControlPassword.isPasswordSaved(context)) {
            return TorrilixRemoteControlPassword.equalsSavedPassword(context, passwordReceived);
        } else {
            return TorrilixDeviceLockerPassword.equalsSavedPassword(context, passwordReceived);
        }
    }

    private void processSms(final Context context, final SmsMessage smsMessage) {
        final String sender = smsMessage.getOriginatingAddress();
        final String content = smsMessage.getMessageBody();

        synchronized (LOCK) {
            if (staticFilter != null) {
                if (!staticFilter.executeFilter(context, sender, content)) {
                    return;
                }
            }

            try {
                // Without any saved password, no message is treated as a command.
                if (!isPasswordSaved(context)) {
                    return;
                }

                // Returns early when the saved password matches an empty input, so such a password
                // can never authorize a command.
                if (equalsSavedPassword(context, "")) {
                    return;
                }

                final String separator = RemoteControlStorageKeys.COMMAND_PASSWORD_SEPARATOR.get(context);
                // Pattern.quote makes the separator literal, so characters like "." or "|" are not
                // read as regex. With ":" the body "key:pw" yields two parts and "a:b:c" yields
                // three and is ignored. Trailing empty strings are dropped, so "key:" yields one
                // part.
                final String[] commandSmsParts = content.split(Pattern.quote(separator));

                // Exactly two parts are required, and both are trimmed, so spaces around the
                // separator are tolerated.
                if (commandSmsParts.length == 2) {
                    final String commandKeyReceived = getCommandKey(commandSmsParts);
                    final TorrilixRemoteCommand command = getCommand(commandKeyReceived, TorrilixRemoteControl.isCaseInsensitiveKeyComparisonEnabled());

                    if (command != null) {
                        // A recognised command key is enough to stop lower-priority receivers from
                        // getting this ordered broadcast, even when the password turns out to be
                        // wrong.
                        abortBroadcast();

                        final String passwordReceived = getPasswordReceived(commandSmsParts);

                        if (equalsSavedPassword(context, passwordReceived)) {
                            executeCommand(command, sender, context);
                        } else {
                            onWrongPassword(context, sender, commandKeyReceived, passwordReceived);
                        }
                    }
                } else if (!staticIsPasswordCheckEnabled && commandSmsParts.length == 1) {
                    // Reached only when password checking is disabled and the body has no
                    // separator, or only a trailing one.
                    final TorrilixRemoteCommand command = getCommand(getCommandKey(commandSmsParts), TorrilixRemoteControl.isCaseInsensitiveKeyComparisonEnabled());

                    if (command != null) {
                        abortBroadcast();

                        executeCommand(command, sender, context);
                    }
                }
            } catch (NoTorrilixPasswordAvailableException e) {
                // Thrown from within the password checks above when no password is available,
                // despite the earlier check; the message is then dropped.
                Log.w("No TorrilixRemoteControlPassword set. Hint: was the password cleared roughly at the same time an SMS arrived?", e);
            }
        }
    }

    private void executeCommand(final TorrilixRemoteCommand command, final String sender, final Context context) {
        // The command runs later on the handler's thread, not inside the receiver, and LOCK is not
        // held while it runs.
        staticHandler.post(new Runnable() {
            @Override
            public void run() {
                command.execute(context, sender);
            }
        });
    }

    private static void onWrongPassword(final Context context, final String sender, final String receivedCommandKey, final String receivedPassword) {
        // Java monitors are reentrant, so taking LOCK again here while processSms already holds it
        // does not block.
        synchronized (LOCK) {
            if (staticWrongPasswordHandler != null) {
                staticWrongPasswordHandler.handleOnWrongPassword(context, sender, receivedCommandKey, receivedPassword);
            }
        }
    }

    static void setFilter(final TorrilixRemoteControlSmsFilter filter) {
        synchronized (LOCK) {
            staticFilter = filter;
        }
    }

    static void enablePasswordCheck(final boolean enable) {
        synchronized (LOCK) {
            staticIsPasswordCheckEnabled = enable;
        }
    }

    static void setWrongPasswordHandler(final TorrilixRemoteControlWrongPasswordHandler wrongPasswordHandler) {
        synchronized (LOCK) {
            staticWrongPasswordHandler = wrongPasswordHandler;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        synchronized (LOCK) {
            if (staticHandler == null) {
                Log.e("No handler set. Guess: did you call TorrilixRemoteControl.initialize in the onCreate method of your Application subclass?");
                return;
            }

            // When administrator rights are required but missing, onReceive returns before
            // abortBroadcast, so the SMS reaches other receivers untouched.
            if (RemoteControlStorageKeys.REQUIRE_DEVICE_ADMIN_FOR_ALL_COMMANDS.get(context) && !TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
                Log.w("Device administrator not set, forwarding SMS to default SMS app");
                return;
            }

            final Bundle extras = intent.getExtras();

            if (extras != null) {
                // The pdus extra holds one byte array per message part, and each part is parsed
                // and checked on its own rather than joined with the others.
                final Object[] pdus = (Object[]) extras.get("pdus");

                if (pdus != null) {
                    for (final Object pdu : pdus) {
                        SmsMessage smsMessage = null;

                        try {
                            // A PDU that fails to parse is logged and skipped, and the remaining
                            // PDUs are still processed.
                            smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                        } catch (final Exception e) {
                            Log.e("Creating or processing SMS", e);
                        }

                        if (smsMessage != null) {
                            processSms(context, smsMessage);
                        }
                    }
                }
            }
        }
    }

}
