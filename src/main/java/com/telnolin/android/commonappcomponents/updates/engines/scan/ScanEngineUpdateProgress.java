package com.telnolin.android.commonappcomponents.updates.engines.scan;

/**
 * Information about the current progress of a scan engine update.
 */
public final class ScanEngineUpdateProgress {
    /*default*/ static final ScanEngineUpdateProgress JUST_STARTED = new ScanEngineUpdateProgress(0, 0);
    
    /**
     * These are longs, but the task fills them from ints, so values stay within Integer.MAX_VALUE
     * bytes. JUST_STARTED reports 0 of 0, so a percentage must handle a total of 0.
     */
    private final long bytesDownloadedSoFar;
    private final long bytesToBeDownloaded;

    /*default*/ ScanEngineUpdateProgress(final long bytesDownloadedSoFar,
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
