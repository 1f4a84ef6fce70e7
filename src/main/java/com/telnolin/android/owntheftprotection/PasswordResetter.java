package com.telnolin.android.owntheftprotection;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

/**
 * Resets the theft protection passwords. Switching the commands off in TheftProtectionStorage lets
 * EndConsumerAppFeatureController remove them from the remote control.
 */
public final class PasswordResetter {

    private PasswordResetter() {
        //Constructor that can not be called to disallow the instantiation of this class
    }

    private static void disableRemoteCommands() {
        TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(false);
    }

    /**
     * Turns off all theft-protection features and clears the device-lock password and the PIN.
     */
    public static void resetPasswordAndDisableCommands(final Context context) {
        Log.i("Received RESET SMS or manual reset --> removing password & device lock");

        disableRemoteCommands();
        TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(false);

        TorrilixDeviceLockerPassword.clearPassword(context);
        TorrilixRemoteControlPassword.clearPassword(context);
    }

    /**
     * Turns off the remote commands and clears the PIN; the device-lock password and SIM-change
     * detection stay.
     */
    public static void resetPinAndDisableRemoteCommands(final Context context) {
        Log.i("Removing PIN and remote commands");

        disableRemoteCommands();
        TorrilixRemoteControlPassword.clearPassword(context);
    }
}
