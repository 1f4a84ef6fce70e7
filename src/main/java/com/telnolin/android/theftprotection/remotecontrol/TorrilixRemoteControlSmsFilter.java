package com.telnolin.android.theftprotection.remotecontrol;

import android.content.Context;

public abstract class TorrilixRemoteControlSmsFilter {

    protected TorrilixRemoteControlSmsFilter() {
    }

    /**
     * Method which checks if the SMS should be treated as a remote control command.
     *
     * @param context the application context
     * @param smsDestinationAddress the destination phone number of the SMS
     * @param smsText the content of the SMS
     * @return {@code true}, if the SMS is a remote command
     */
    protected abstract boolean treatAsRemoteCommand(Context context, String smsDestinationAddress, String smsText);

    /**
     * Package-internal entry point. Subclasses can only customise treatAsRemoteCommand.
     */
    final boolean executeFilter(Context context, String smsDestinationAddress, final String smsText) {
        return treatAsRemoteCommand(context, smsDestinationAddress, smsText);
    }

}
