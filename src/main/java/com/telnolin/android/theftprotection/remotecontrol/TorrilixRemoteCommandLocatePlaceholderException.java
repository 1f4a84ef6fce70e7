package com.telnolin.android.theftprotection.remotecontrol;

/** Thrown if the answer of a locate command has no "%s" for the map address. */
public final class TorrilixRemoteCommandLocatePlaceholderException extends IllegalArgumentException {

    private static final long serialVersionUID = -4118390574217006263L;

    TorrilixRemoteCommandLocatePlaceholderException(final String answerSmsOk) {
        super("answerSmsOk must contain %s: " + answerSmsOk);
    }
}
