/*
 * Inspects incoming SMS broadcasts while the blacklist is enabled. For each message whose sender
 * is blacklisted, it records the hit in SmsBlacklistManager, aborts the broadcast and notifies
 * listeners. Listener callbacks are posted to the static handler that setHandler stores during
 * TorrilixSmsBlacklist.initialize. That must happen before onReceive, which otherwise throws.
 * Listeners live in one static collection shared with the registration methods.
 */
package com.telnolin.android.smsblacklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import com.telnolin.android.internal.smsblacklist.SmsBlacklistManager;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

public class TorrilixSmsBlacklistReceiver extends BroadcastReceiver {

    /**
     * Guards staticHandler between setHandler and onReceive; the notify methods read it without
     * this lock.
     */
    private static final Object LOCK = new Object();

    private static final SafeListenerCollection<TorrilixSmsBlacklistListener> LISTENERS = SafeListenerCollection.newInstance();

    private static Handler staticHandler;


    /**
     * Posting moves the listener calls onto the handler's thread instead of the receiver's thread.
     */
    private static void notifyListenersAboutBlocking(final String number) {
        staticHandler.post(new Runnable() {
            @Override
            public void run() {
                LISTENERS.iterate(new SafeListenerCollection.ListenerTask<TorrilixSmsBlacklistListener>() {
                    @Override
                    protected void doRun(TorrilixSmsBlacklistListener listener) {
                        listener.onSmsBlocked(number);
                    }
                });
            }
        });
    }

    private void blockSms(String phoneNumber) {
        SmsBlacklistManager.blockSms(phoneNumber);
        // The hit is recorded first; abortBroadcast only takes effect for ordered broadcasts,
        // stopping delivery to lower-priority receivers.
        abortBroadcast();
        notifyListenersAboutBlocking(phoneNumber);
    }

    private void processSms(SmsMessage sms) {
        String number = sms.getOriginatingAddress();

        // The originating address is looked up as received, without PhoneNumberCleaner.
        boolean phoneNumberInBlacklist = SmsBlacklistManager.isNumberInBlacklist(number);
        if (phoneNumberInBlacklist) {
            blockSms(number);
        }
    }

    public static void notifyListenersAboutChange() {
        staticHandler.post(new Runnable() {
            @Override
            public void run() {
                LISTENERS.iterate(new SafeListenerCollection.ListenerTask<TorrilixSmsBlacklistListener>() {
                    @Override
                    protected void doRun(TorrilixSmsBlacklistListener listener) {
                        listener.onSmsBlacklistChanged();
                    }
                });
            }
        });
    }

    static void addListener(TorrilixSmsBlacklistListener listener) {
        LISTENERS.add(listener);
    }

    static void removeListener(TorrilixSmsBlacklistListener listener) {
        LISTENERS.remove(listener);
    }

    static void setHandler(Handler handler) {
        synchronized (LOCK) {
            staticHandler = handler;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The whole check runs under LOCK, so setHandler cannot swap the handler while an SMS is
        // being processed.
        synchronized (LOCK) {
            if (staticHandler == null) {
                throw new TorrilixSmsBlacklistNotInitializedException();
            }
            // When disabled, it returns before reading the PDUs, and the SMS passes through
            // untouched.
            if (!TorrilixSmsBlacklist.BLACKLIST_ACTIVE.get(context)) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Object[] objects = (Object[]) bundle.get("pdus");
                // Each PDU is parsed and checked separately, so a three-part SMS from a
                // blacklisted sender calls blockSms three times.
                for (Object object : objects) {
                    SmsMessage sms = null;
                    // Only parsing is caught; a bad PDU is logged and skipped, while exceptions
                    // from processSms propagate.
                    try {
                        sms = SmsMessage.createFromPdu((byte[]) object);
                    } catch (Exception e) {
                        Log.e("Creating or processing SMS", e);
                    }
                    if (sms != null) {
                        processSms(sms);
                    }
                }
            }
        }
    }
}
