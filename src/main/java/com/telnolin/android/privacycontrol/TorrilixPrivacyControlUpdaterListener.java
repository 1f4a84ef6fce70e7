package com.telnolin.android.privacycontrol;

/**
 * Listener for the progress of a Privacy Control update, registered with
 * {@link TorrilixPrivacyControlUpdater#registerListener(TorrilixPrivacyControlUpdaterListener)}.
 * The callbacks run on the thread of the {@link android.os.Handler} given to the updater.
 */
public interface TorrilixPrivacyControlUpdaterListener {

    void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event);

    void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event);

    void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult result, PrivacyControlUpdateEvent event);
}
