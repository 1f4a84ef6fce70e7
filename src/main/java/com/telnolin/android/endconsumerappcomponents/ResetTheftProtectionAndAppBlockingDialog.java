/*
 * Password dialog that resets theft protection and app blocking once the correct password is
 * entered. It turns off the remote alarm, lock, track, wipe and SIM-change options, clears the
 * device-lock and remote-control passwords, and resets app blocking. If a settings screen was
 * supplied, it then reloads that screen's main screen so the GUI shows the cleared state.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.content.Context;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.endconsumerappcomponents.common.SettingsScreen;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.owntheftprotection.password.PasswordDialog;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

public class ResetTheftProtectionAndAppBlockingDialog extends PasswordDialog {

    /**
     * Settings screen to refresh after the reset; it may be null, in which case the reset still
     * runs but nothing is reloaded.
     */
    private final SettingsScreen screen;

    public ResetTheftProtectionAndAppBlockingDialog(Context context, SettingsScreen screen) {
        super(context);
        this.screen = screen;
    }

    /**
     * Declared final so subclasses cannot change the reset sequence. The storage flags are
     * switched off before the passwords are cleared, and the GUI reload comes last so it reads the
     * already reset values.
     */
    @Override
    protected final void onCorrectPasswordEntered() {
        // reset theft protection and app blocking

        Log.i("Received RESET SMS or manual reset --> removing password & device lock");

        // 1. Disable all services and reset settings
        TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(false);
        TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(false);

        // 2. Reset password
        TorrilixDeviceLockerPassword.clearPassword(getContext());

        // 3. Disable remote control
        TorrilixRemoteControlPassword.clearPassword(getContext());

        // 4. disable blocking and reset password
        TorrilixAppBlocker.resetAppBlocking();

        // A null screen only skips the refresh; every setting above has already been reset by this
        // point.
        if (screen != null ) {
            // 5. Update the gui
            screen.getMainScreen().load();
        }
    }
}
