/*
 * Base of all remote commands: execute stores the sender under a storage key and then runs
 * doExecute, so subclasses can read that sender back through getSender to reply to it.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

public abstract class TorrilixRemoteCommand {

    final void execute(Context context, String sender) {
        RemoteControlStorageKeys.REMOTE_CONTROL_SENDER.set(context, sender);
        doExecute(context);
    }

    protected abstract void doExecute(Context context);

    protected static String getSender(Context context) {
        return RemoteControlStorageKeys.REMOTE_CONTROL_SENDER.get(context);
    }
}
