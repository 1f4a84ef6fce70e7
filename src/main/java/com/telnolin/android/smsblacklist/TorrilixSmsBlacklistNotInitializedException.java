package com.telnolin.android.smsblacklist;

/**
 * Thrown when the SMS blacklist is used before {@link TorrilixSmsBlacklist#initialize} was called.
 */
public final class TorrilixSmsBlacklistNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 4718260938475620194L;

    /**
     * Constructs an exception.
     */
    TorrilixSmsBlacklistNotInitializedException() {
        super("TorrilixSmsBlacklist.initialize has not been called");
    }
}
