package com.telnolin.android.commonappcomponents.updates.engines.scan;

/**
 * Event that is being passed to 
 * {@link ScanEngineUpdaterListener#onScanEngineUpdateStarted(ScanEngineUpdateEvent)},
 * {@link ScanEngineUpdaterListener#onScanEngineUpdateProgress(ScanEngineUpdateEvent)} and
 * {@link ScanEngineUpdaterListener#onScanEngineUpdateCompleted(ScanEngineUpdateResult, ScanEngineUpdateEvent)};
 * it can be useful to determine who initiated the update.
 */
public final class ScanEngineUpdateEvent {
    /**
     * The caller's client data, kept as given and possibly null. Listeners use it to tell apart
     * updates started by different callers.
     */
    private final Object clientData;

    /*default*/ ScanEngineUpdateEvent(final Object clientData) {
        this.clientData = clientData;
    }

    /**
     * Returns the client data of the update that produced this event.
     */
    public Object getClientData() {
        return this.clientData;
    }
}
