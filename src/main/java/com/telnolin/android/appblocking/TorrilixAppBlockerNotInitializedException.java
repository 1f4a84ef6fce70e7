package com.telnolin.android.appblocking;

/**
 * Thrown by TorrilixAppBlocker when it is used before {@link TorrilixAppBlocker#initialize} was called.
 */
public final class TorrilixAppBlockerNotInitializedException extends RuntimeException
{
    private static final long serialVersionUID = 6502739105839364321L;

    /**
     * Constructs an exception.
     */
    TorrilixAppBlockerNotInitializedException()
    {
        super("TorrilixAppBlocker.initialize has not been called");
    }
}
