package com.telnolin.android.privacycontrol;

/**
 * Thrown when a Privacy Control download is started with a buffer size that is not greater than
 * zero.
 */
public final class IllegalPrivacyControlDownloadBufferSizeException extends IllegalArgumentException {

    public IllegalPrivacyControlDownloadBufferSizeException(final int bufferSize) {
        super("Illegal Privacy Control download buffer size: " + bufferSize);
    }
}
