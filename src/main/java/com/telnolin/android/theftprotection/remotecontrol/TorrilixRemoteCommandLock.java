/*
 * Remote command that locks the device and, if answerExecuting is set, replies to the sender.
 * Listeners are notified only after the lock call and the reply have returned.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;

@ClassEncryption
@StringEncryption
public final class TorrilixRemoteCommandLock extends TorrilixRemoteCommand {

    private final String answerExecuting;

    private final String answerFailure;

    public TorrilixRemoteCommandLock(String answerExecuting, String answerFailure) {
        this.answerExecuting = answerExecuting;
        this.answerFailure = answerFailure;
    }

    @Override
    protected void doExecute(Context context) {
        // An exception from locking, replying or notifying is caught and logged, and the failure
        // text is sent if set. A null answer means no reply in that case.
        try {
            TorrilixDeviceLocker.lock();
            if (answerExecuting != null) {
                TorrilixRemoteControl.sendSms(getSender(context), answerExecuting);
            }
            TorrilixRemoteControl.notifyListeners(getClass());
        } catch (Exception e) {
            Log.e("Could not lock device", e);
            if (answerFailure != null) {
                TorrilixRemoteControl.sendSms(getSender(context), answerFailure);
            }
        }
    }
}
