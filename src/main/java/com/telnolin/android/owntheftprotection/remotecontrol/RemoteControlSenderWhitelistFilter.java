/*
 * Decides from the sender whether an incoming SMS is treated as a remote command. An empty
 * whitelist accepts every sender. Otherwise, only a sender whose PhoneNumber WhitelistManager
 * finds in the whitelist is accepted, and each decision is logged.
 */
package com.telnolin.android.owntheftprotection.remotecontrol;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.owntheftprotection.whitelist.PhoneNumber;
import com.telnolin.android.owntheftprotection.whitelist.WhitelistManager;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlSmsFilter;

public class RemoteControlSenderWhitelistFilter extends TorrilixRemoteControlSmsFilter {

    @Override
    protected boolean treatAsRemoteCommand(Context context, String sender, String messageBody) {

        boolean commandAccepted;

        // Zero entries means no sender restriction, so any sender is accepted.
        if (WhitelistManager.getInstance().getWhitelistCount() == 0) {
            Log.i("No trusted contacts defined. Accept command");
            commandAccepted = true;
        } else if (WhitelistManager.getInstance().isNumberInWhitelist(new PhoneNumber(sender))) {
            Log.i("Sender " + sender + " is  in Remote Command whitelist. Accept command");
            commandAccepted = true;
        } else {
            Log.i("Sender " + sender + " not  in Remote Command whitelist. Ignore command");
            commandAccepted = false;
        }

        return commandAccepted;

    }

}
