package com.telnolin.android.privacycontrol;

/**
 * Snapshot of a running Privacy Control update: bytes downloaded so far and bytes to be downloaded.
 */
public final class PrivacyControlUpdateProgress {

    private final int bytesDownloaded;
    private final int bytesToBeDownloaded;

    public PrivacyControlUpdateProgress(final int bytesDownloaded, final int bytesToBeDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesToBeDownloaded = bytesToBeDownloaded;
    }
}
