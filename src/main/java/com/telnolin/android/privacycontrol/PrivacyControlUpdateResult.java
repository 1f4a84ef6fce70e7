package com.telnolin.android.privacycontrol;

/**
 * The outcome of a Privacy Control update, handed to
 * {@link TorrilixPrivacyControlUpdaterListener#onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult, PrivacyControlUpdateEvent)}.
 */
public enum PrivacyControlUpdateResult {
    /** The server answered and its weights are stored (or the stored ones are already current). */
    UPDATED,
    /** The server answered with a status other than 200. */
    CANCELLED,
    /** The server could not be reached or its answer could not be read. */
    DOWNLOAD_ERROR
}
