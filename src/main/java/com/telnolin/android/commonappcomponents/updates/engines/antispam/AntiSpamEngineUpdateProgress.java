package com.telnolin.android.commonappcomponents.updates.engines.antispam;

/**
 * Information about the current progress of an update of the antispam engine.
 */
public final class AntiSpamEngineUpdateProgress {
    /*default*/ static final AntiSpamEngineUpdateProgress JUST_STARTED = new AntiSpamEngineUpdateProgress(0, 0);

    /**
     * These are longs, but the task fills them from ints, so reported sizes never exceed
     * Integer.MAX_VALUE bytes. JUST_STARTED reports 0 of 0, so a percentage must handle a total of
     * 0.
     */
    private final long bytesDownloadedSoFar;
    private final long bytesToBeDownloaded;

    /*default*/ AntiSpamEngineUpdateProgress(final long bytesDownloadedSoFar,
                                              final long bytesToBeDownloaded) {
        this.bytesDownloadedSoFar = bytesDownloadedSoFar;
        this.bytesToBeDownloaded = bytesToBeDownloaded;
    }

    /**
     * Returns the number of bytes that have been downloaded from the server.
     */
    public long getBytesDownloadedSoFar() {
        return bytesDownloadedSoFar;
    }

    /**
     * Returns the number of bytes that are to be downloaded from the server.
     */
    public long getBytesToBeDownloaded() {
        return bytesToBeDownloaded;
    }
}
