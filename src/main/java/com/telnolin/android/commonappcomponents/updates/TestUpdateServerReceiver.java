package com.telnolin.android.commonappcomponents.updates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.telnolin.android.internal.utils.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles intents to select the corresponding update server for test purpose.
 */
final class TestUpdateServerReceiver extends BroadcastReceiver {
    /**
     * Statuses of the {@link TestUpdateServerReceiver}.
     */
    enum Status {
        /**
         * The normal update server.
         */
        NORMAL,
        /**
         * The test update server.
         */
        TEST,
        /**
         * The alpha update server.
         */
        ALPHA,
        /**
         * The beta update server.
         */
        BETA
    }

    /**
     * The same map builds the intent filter and resolves received actions. An entry added here is
     * both registered and recognized.
     */
    private static final Map<String, Status> ACTIONS = new HashMap<String, Status>();
    /**
     * Starts as NORMAL and is changed only by a verified broadcast with a known action.
     */
    private static Status currentStatus;

    private static final String FULL_CLASS_NAME = "com.telnolin.android.commonappcomponents.updates.TestUpdateServerReceiver";

    private static final String KEY_EXTRA_VERIFICATION = FULL_CLASS_NAME + ".verificationData";

    private static native boolean verifyIntentSenderImpl(String verificationData);

    private static boolean verifyIntentSender(String verificationData) {
        return verifyIntentSenderImpl(verificationData);
    }

    static {
        ACTIONS.put(FULL_CLASS_NAME + ".NORMAL", Status.NORMAL);
        ACTIONS.put(FULL_CLASS_NAME + ".TEST", Status.TEST);
        ACTIONS.put(FULL_CLASS_NAME + ".ALPHA", Status.ALPHA);
        ACTIONS.put(FULL_CLASS_NAME + ".BETA", Status.BETA);

        currentStatus = Status.NORMAL;
    }

    /**
     * Registers this broadcast receiver programmatically.
     */
    static void register(Context context) {

        //create intent filter with set of actions
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS.keySet()) {
            filter.addAction(action);
        }
        //register receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered not exported, so broadcasts from other apps
            // are not delivered. Older versions do not accept this flag.
            context.registerReceiver(new TestUpdateServerReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new TestUpdateServerReceiver(), filter);
        }
    }

    /**
     * Constructor. Must not be called from external. For creating an instance, use
     * {@link #register(Context)}.
     */
    private TestUpdateServerReceiver() {
    }

    /**
     * Returns the currently set status of the {@link TestUpdateServerReceiver}. Used by {@link CommonAppUpdater} to build the product identifier.
     */
    static Status getCurrentStatus() {
        return currentStatus;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // Intents without the verification extra are dropped before the native check runs.
        if (!intent.hasExtra(KEY_EXTRA_VERIFICATION)) {
            return;
        }

        String verificationData = intent.getStringExtra(KEY_EXTRA_VERIFICATION);
        // The status changes only when verifyIntentSender accepts the extra.
        if (!verifyIntentSender(verificationData)) {
            return;
        }

        // An action not in ACTIONS leaves the current status unchanged.
        for (Map.Entry<String, Status> entry : ACTIONS.entrySet()) {
            if (entry.getKey().equals(intent.getAction())) {
                Log.i("Test update server status: " + entry.getValue());

                currentStatus = entry.getValue();
                return;
            }
        }
    }
}
