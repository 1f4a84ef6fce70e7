/*
 * Sends a text message on its own background thread, so callers never block. Empty recipients are
 * skipped and long bodies are cut to one message's length before the platform SMS manager sends
 * them.
 */
package com.telnolin.android.internal.utils;

import android.telephony.SmsManager;

/**
 * Convenience methods for sending SMS.
 */
public final class SmsSender {

    /**
     * Upper bound on characters kept from a message; a 200-character text is sent as its first 160
     * characters.
     */
    private static final int MAX_SMS_LENGTH = 160;

    private SmsSender() {
        // Do not instantiate.
    }

    /**
     * Sends an SMS in a new background thread.
     */
    public static void sendSms(final String phoneNumber, final String message) {
        // Each call starts its own thread, so several calls may send in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSendSms(phoneNumber, message);
            }
        }).start();
    }

    private static void doSendSms(final String receiverNumber, String message) {
        Log.i("Sending SMS to " + receiverNumber + ": " + message);
        // A null or empty recipient returns after logging; the message must be non-null, since its
        // length is read next.
        if (receiverNumber == null || receiverNumber.length() == 0) return;
        if (message.length() > MAX_SMS_LENGTH) {
            message = message.substring(0, MAX_SMS_LENGTH);
            Log.w("SMS message length exceeded, cutting to: " + message);
        }
        SmsManager smsManager = SmsManager.getDefault();
        // Null sent and delivery intents mean no send status ever reaches the caller.
        smsManager.sendTextMessage(receiverNumber, null, message, null, null);
    }
}
