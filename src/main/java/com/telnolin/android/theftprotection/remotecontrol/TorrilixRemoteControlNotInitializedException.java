package com.telnolin.android.theftprotection.remotecontrol;

/** Thrown if {@link TorrilixRemoteControl} is configured before it was initialized. */
public final class TorrilixRemoteControlNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = 2906211416582349410L;

    TorrilixRemoteControlNotInitializedException() {
        super("TorrilixRemoteControl not initialized");
    }
}
