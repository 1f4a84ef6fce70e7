package com.telnolin.android.privacycontrol;

/**
 * Event handed to every {@link TorrilixPrivacyControlUpdaterListener} callback. It carries the
 * client data given to {@link TorrilixPrivacyControlUpdater#start}.
 */
public final class PrivacyControlUpdateEvent {

    private final Object clientData;

    public PrivacyControlUpdateEvent(final Object clientData) {
        this.clientData = clientData;
    }
}
