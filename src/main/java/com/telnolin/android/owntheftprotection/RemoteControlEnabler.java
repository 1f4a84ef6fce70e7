package com.telnolin.android.owntheftprotection;

import android.content.Context;

import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteCommandAlarm;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteCommandLocate;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteCommandLock;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteCommandWipe;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControl;

/**
 * Registers the remote commands with TorrilixRemoteControl under the keywords of the
 * remote_command_* strings, or removes them. TorrilixRemoteControl must be initialized first.
 */
public final class RemoteControlEnabler {

    private final Context context;

    public RemoteControlEnabler(final Context context) {
        this.context = context;
    }

    /**
     * Without USER_WANTS_RESPONSE_SMS the commands reply nothing. Locate always replies, the
     * reply is its result.
     */
    private String getAnswer(final int resId) {
        return TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.get() ? context.getString(resId) : null;
    }

    public void enableLock(final boolean enable) {
        if (enable) {
            TorrilixRemoteControl.addCommand(context.getString(R.string.remote_command_lock),
                    new TorrilixRemoteCommandLock(getAnswer(R.string.prefs_radmin_lock_is_performed), getAnswer(R.string.prefs_radmin_lock_failed)));
        } else {
            TorrilixRemoteControl.removeCommands(TorrilixRemoteCommandLock.class);
        }
    }

    /**
     * An alarm that was running when the device shut down goes on after the restart while the
     * command is enabled.
     */
    public void enableAlarm(final boolean enable, final boolean useDefaultAlarm) {
        if (enable) {
            final String answerExecuting = getAnswer(R.string.prefs_radmin_alarm_raised);
            final String answerFailure = getAnswer(R.string.prefs_radmin_alarm_failed);
            TorrilixRemoteControl.addCommand(context.getString(R.string.remote_command_alarm), useDefaultAlarm
                    ? new TorrilixRemoteCommandAlarm(answerExecuting, answerFailure)
                    : new TorrilixRemoteCommandAlarm(R.raw.alarm, answerExecuting, answerFailure));
        } else {
            TorrilixRemoteControl.removeCommands(TorrilixRemoteCommandAlarm.class);
        }
        TorrilixRemoteControl.enablePersistentAlarm(context, enable);
    }

    public void enableLocate(final boolean enable) {
        if (enable) {
            TorrilixRemoteControl.addCommand(context.getString(R.string.remote_command_locate),
                    new TorrilixRemoteCommandLocate(context.getString(R.string.prefs_radmin_track_position), context.getString(R.string.prefs_radmin_track_failed)));
        } else {
            TorrilixRemoteControl.removeCommands(TorrilixRemoteCommandLocate.class);
        }
    }

    public void enableWipe(final boolean enable) {
        if (enable) {
            TorrilixRemoteControl.addCommand(context.getString(R.string.remote_command_wipe),
                    new TorrilixRemoteCommandWipe(getAnswer(R.string.prefs_radmin_wipeout_is_performed), getAnswer(R.string.prefs_radmin_wipeout_not_activated)));
        } else {
            TorrilixRemoteControl.removeCommands(TorrilixRemoteCommandWipe.class);
        }
    }
}
