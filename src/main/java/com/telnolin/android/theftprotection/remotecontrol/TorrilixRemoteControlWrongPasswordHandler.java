package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

/**
 * Use this to inform you when someone tried to control your device with a wrong password.
 */
public abstract class TorrilixRemoteControlWrongPasswordHandler {

    /**
     * Constructor.
     */
    protected TorrilixRemoteControlWrongPasswordHandler() {
    }

    /**
     * Final and package-private, so only the SMS receiver triggers the callback. It runs on the
     * receiver's thread while the receiver's lock is held.
     */
    final void handleOnWrongPassword(final Context context, final String sender, final String receivedCommandKey,
            final String receivedPassword) {
        onWrongPassword(context, sender, receivedCommandKey, receivedPassword);
    }

    /**
     * This is called if someone tried to control your device with a wrong password.
     *
     * @param context the context
     * @param sender the sender
     * @param receivedCommandKey the received command key
     * @param receivedPassword the received password
     */
    protected abstract void onWrongPassword(Context context, String sender, String receivedCommandKey, String receivedPassword);

}
