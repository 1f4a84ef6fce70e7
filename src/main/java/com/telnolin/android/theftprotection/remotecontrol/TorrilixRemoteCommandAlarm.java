/*
 * Remote command that locks the device, starts an alarm sound and replies by SMS to the sender. If
 * any exception is thrown, it logs the error and sends the failure text instead. The constructor
 * used decides the sound source, and either answer may be null to send no reply.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.theftprotection.TorrilixAlarm;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;

@ClassEncryption
@StringEncryption
public final class TorrilixRemoteCommandAlarm extends TorrilixRemoteCommand {

    private final String answerExecuting;

    private final String answerFailure;

    private final String assetAlarmSound;

    private final int resourceIdAlarmSound;

    public TorrilixRemoteCommandAlarm(String answerExecuting, String answerFailure) {
        this.answerExecuting = answerExecuting;
        this.answerFailure = answerFailure;
        this.assetAlarmSound = null;
        this.resourceIdAlarmSound = 0;
    }

    public TorrilixRemoteCommandAlarm(int resourceIdAlarmSound, String answerExecuting, String answerFailure) {
        this.answerExecuting = answerExecuting;
        this.answerFailure = answerFailure;
        this.assetAlarmSound = null;
        this.resourceIdAlarmSound = resourceIdAlarmSound;
    }

    public TorrilixRemoteCommandAlarm(String assetAlarmSound, String answerExecuting, String answerFailure) {
        this.answerExecuting = answerExecuting;
        this.answerFailure = answerFailure;
        this.assetAlarmSound = assetAlarmSound;
        this.resourceIdAlarmSound = 0;
    }

    @Override
    protected void doExecute(Context context) {
        try {
            TorrilixDeviceLocker.lock();

            // The fields pick the sound: no asset with id 0 uses the default alarm, a nonzero id
            // with no asset plays that resource, and a set asset is used whatever the id. An id of
            // 0 therefore always means no resource.
            if (assetAlarmSound == null && resourceIdAlarmSound == 0) {
                TorrilixAlarm.startAlarm(context);
            } else if (assetAlarmSound == null && resourceIdAlarmSound != 0) {
                TorrilixAlarm.startAlarm(context, resourceIdAlarmSound);
            } else if (assetAlarmSound != null) {
                TorrilixAlarm.startAlarm(context, assetAlarmSound);
            }

            // A null answerExecuting skips the reply but still reaches the listener notification
            // below.
            if (answerExecuting != null) {
                TorrilixRemoteControl.sendSms(getSender(context), answerExecuting);
            }

            // Listeners are notified only after locking, starting the alarm and replying have all
            // returned without throwing.
            TorrilixRemoteControl.notifyListeners(this.getClass());
        } catch (Exception e) {
            Log.e("Could not lock device with alarm", e);
            if (answerFailure != null) {
                TorrilixRemoteControl.sendSms(getSender(context), answerFailure);
            }
        }
    }
}
