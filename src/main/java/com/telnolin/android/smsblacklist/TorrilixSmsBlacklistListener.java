package com.telnolin.android.smsblacklist;

/**
 * Receives the events of the SMS blacklist.<p>
 * Register it using {@link TorrilixSmsBlacklist#registerListener(TorrilixSmsBlacklistListener)}.
 * The methods are run on the handler passed to {@link TorrilixSmsBlacklist#initialize}.
 */
public interface TorrilixSmsBlacklistListener {

    /**
     * Called when a phone number was added to or removed from the blacklist.
     */
    void onSmsBlacklistChanged();

    /**
     * Called when an SMS was blocked.
     *
     * @param phoneNumber the phone number the blocked SMS came from.
     */
    void onSmsBlocked(String phoneNumber);
}
