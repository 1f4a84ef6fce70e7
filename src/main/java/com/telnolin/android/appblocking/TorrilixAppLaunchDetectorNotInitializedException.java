package com.telnolin.android.appblocking;

/**
 * Thrown by TorrilixAppLaunchDetector when listeners are registered before it was initialized
 * (through {@link TorrilixAppBlocker#initialize}).
 */
public final class TorrilixAppLaunchDetectorNotInitializedException extends RuntimeException
{
    private static final long serialVersionUID = -2937461058123574410L;

    /**
     * Constructs an exception.
     */
    TorrilixAppLaunchDetectorNotInitializedException()
    {
        super("TorrilixAppLaunchDetector has not been initialized");
    }
}
