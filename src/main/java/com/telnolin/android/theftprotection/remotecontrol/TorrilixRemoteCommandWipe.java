/*
 * Remote command that wipes everything when the app is a device administrator, sending the success
 * text first. If the app is not an administrator and a failure text is set, it replies with that
 * text.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceWiper;
import com.telnolin.android.theftprotection.TorrilixNotDeviceAdministratorException;

@ClassEncryption
@StringEncryption
public final class TorrilixRemoteCommandWipe extends TorrilixRemoteCommand {

    private final String answerSmsOk;

    private final String answerSmsFailure;

    public TorrilixRemoteCommandWipe(String answerSmsOk, String answerSmsFailure) {
        this.answerSmsOk = answerSmsOk;
        this.answerSmsFailure = answerSmsFailure;
    }

    @Override
    protected void doExecute(final Context context) {
        if (TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(context)) {
            // The success reply and the listener notification come before wipeDevice is called, so
            // both go out before the wipe starts.
            if (answerSmsOk != null) {
                TorrilixRemoteControl.sendSms(getSender(context), answerSmsOk);
            }
            try {
                TorrilixRemoteControl.notifyListeners(getClass());
                TorrilixDeviceWiper.wipeDevice(context, TorrilixDeviceWiper.Scope.EVERYTHING);
            } catch (TorrilixNotDeviceAdministratorException e) {
                onFailure(context);
            }
        } else if (answerSmsFailure != null) {
            onFailure(context);
        }
    }

    private void onFailure(final Context context) {
        TorrilixRemoteControl.sendSms(getSender(context), answerSmsFailure);
    }

}
