/*
 * Turns SIM card change events into the theft protection responses set in TheftProtectionStorage.
 * init must run first: it sets up the Torrilix detector, keeps the context and registers the
 * listener. On a change, the listener either records the first SIM and stops, or starts a delayed
 * SMS and then locks the device. Each of these steps depends on its own setting. The SMS waits on
 * a background thread, so the lock never waits for it.
 */
package com.telnolin.android.owntheftprotection;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.theftprotection.CurrentSim;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SmsSender;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;
import com.telnolin.android.theftprotection.TorrilixNotDeviceAdministratorException;
import com.telnolin.android.theftprotection.TorrilixSimChangeDetector;

/**
 * Reacts to SIM card changes. Should be initialized with {@link #init(Context)}.
 */
public final class SimChangeDetection {

    /**
     * Set by init and read by the listener and the SMS thread to save the SIM id, load message
     * strings and get the telephony service.
     */
    private static Context staticContext;

    private SimChangeDetection() {
        //Constructor that can not be called to disallow the instantiation of this class
    }

    public static void init(final Context context) {

        TorrilixSimChangeDetector.initialize(context);
        // The context is stored before the listener is registered, because the callbacks read it.
        staticContext = context;
        TorrilixSimChangeDetector.registerListener(listener);
    }

    private static TorrilixSimChangeDetector.Listener listener = new TorrilixSimChangeDetector.Listener() {

        @Override
        public void onSimChanged(String previousSimCardId, String currentSimCardId) {

            try {

                //Set SimCardId if UPDATE_SIM_CARD_ID is set

                if (TheftProtectionStorage.UPDATE_SIM_CARD_ID.get() && previousSimCardId.equals("")) {

                    // If the flag is set and the previous id is empty, the current id is saved as
                    // the reference SIM, the flag is cleared, and no SMS or lock follows.
                    CurrentSim.set(staticContext, currentSimCardId);
                    TheftProtectionStorage.UPDATE_SIM_CARD_ID.set(false);
                    return;
                } else {

                    // Any other change also clears the flag, so it affects at most the first
                    // change reported while it is set.
                    if (TheftProtectionStorage.UPDATE_SIM_CARD_ID.get()) {
                        TheftProtectionStorage.UPDATE_SIM_CARD_ID.set(false);
                    }
                }

                // If any of these checks fails, no message is attempted, but the lock below still
                // runs.
                if (TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE.get() && (TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get() != null)) {

                    if (TorrilixApplication.hasFullTheftProtection() && ContextCompat.checkSelfPermission(staticContext, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {

                        sendSmsNotification();
                    }
                }

                if (TheftProtectionStorage.LOCK_DEVICE_ON_SIM_CHANGE.get()) {
                    TorrilixDeviceLocker.lock();
                }

            } catch (TorrilixNotDeviceAdministratorException e) {
                Log.e("SIM changed but could not lock screen because app is no longer device administrator", e);
            }
        }

        @Override
        public void onPermissionNotAvailable(String permission) {

        }
    };

    /**
     * Waits 45,000 ms (45 s) on a new thread and then sends to the stored number, but only if the
     * SIM reports SIM_STATE_READY.
     */
    private static void sendSmsNotification() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                TelephonyManager telephonyManager = (TelephonyManager) staticContext.getSystemService(Context.TELEPHONY_SERVICE);

                try {
                    Thread.sleep(45_000);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the flag is restored and the state check
                    // still runs.
                    Thread.currentThread().interrupt();
                }

                if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {

                    String phoneNumber = telephonyManager.getLine1Number();

                    // A null or empty line number switches to the second message text, which is
                    // sent without format arguments.
                    if (phoneNumber != null && !phoneNumber.isEmpty()) {

                        SmsSender.sendSms(TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get(),
                                String.format(staticContext.getString(R.string.sim_changed_message_text), phoneNumber));

                        Log.i("SIM-Change SMS sent to " + TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get() + ". The current phone number is " + phoneNumber);
                    } else {

                        SmsSender.sendSms(TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get(),
                                staticContext.getString(R.string.sim_changed_message_text_no_phone_number));

                        Log.i("SIM-Change SMS sent to " + TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.get() + ". But the current phone number could not be retrieved.");

                    }

                } else {
                    // When the SIM is not ready, no SMS is sent and only this log is written.
                    Log.e("Sending if SIM-Change SMS failed because no SIM card is present.");
                }
            }
        }).start();
    }
}
