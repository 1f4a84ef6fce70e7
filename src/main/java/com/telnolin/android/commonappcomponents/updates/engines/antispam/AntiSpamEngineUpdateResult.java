package com.telnolin.android.commonappcomponents.updates.engines.antispam;

/**
 * Result of an antispam engine update. This is passed to {@link AntiSpamEngineUpdaterListener#onAntiSpamEngineUpdateCompleted(AntiSpamEngineUpdateResult, AntiSpamEngineUpdateEvent)}.
 *
 */
public enum AntiSpamEngineUpdateResult {
    /**
     * the antispam engine has been updated to the latest version
     *
     */
    ANTI_SPAM_ENGINE_UPDATED,

    /**
     * the antispam engine was already up-to-date
     *
     */
    ANTI_SPAM_ENGINE_WAS_UP_TO_DATE,

    /**
     * the update has been cancelled
     *
     */
    CANCELLED,

    /**
     * a network error occurred during download of local content
     *
     */
    DOWNLOAD_ERROR,

    /**
     * error while accessing the local content
     *
     */
    LOCAL_FILE_ERROR,

    /**
     * an internal error occurred
     *
     */
    INTERNAL_ERROR,

    /**
     * an app is missing a permission required to perform this operation
     *
     */
    PERMISSION_NOT_AVAILABLE,

    /**
     * a certificate check failed
     */
    CERTIFICATE_CHECK_ERROR;
}
