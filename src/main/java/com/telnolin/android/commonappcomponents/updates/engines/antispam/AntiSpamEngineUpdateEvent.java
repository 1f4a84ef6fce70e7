package com.telnolin.android.commonappcomponents.updates.engines.antispam;

/**
 * Event that is being passed to 
 * {@link AntiSpamEngineUpdaterListener#onAntiSpamEngineUpdateStarted(AntiSpamEngineUpdateEvent)}, 
 * {@link AntiSpamEngineUpdaterListener#onAntiSpamEngineUpdateProgress(AntiSpamEngineUpdateEvent)} and
 * {@link AntiSpamEngineUpdaterListener#onAntiSpamEngineUpdateCompleted(AntiSpamEngineUpdateResult, AntiSpamEngineUpdateEvent)}; 
 * it can be useful to determine who initiated the update.
 */
public final class AntiSpamEngineUpdateEvent {
    /**
     * The caller's client data, kept as given and possibly null. Listeners use it to match an
     * event to the request that started the update.
     */
    private final Object clientData;

    /*default*/ AntiSpamEngineUpdateEvent(final Object clientData) {
        this.clientData = clientData;
    }

    /**
     * Returns the client data of the update that produced this event.
     */
    public Object getClientData() {
        return this.clientData;
    }
}
