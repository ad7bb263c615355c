package com.itextpdf.licensing.base.reporting.resultprocessor;

/**
 * Receives per-event signals keyed by product name and event type. The processors here silently
 * ignore a signal when no strategy exists or can be created.
 */
public interface IVolumeResultProcessor {

    /**
     * Invoked when the result of the event processing was successful.
     *
     * @param productName to which the event belongs
     * @param eventType   of processed event
     */
    void onSuccess(String productName, String eventType);

    /**
     * Invoked when the result of the event processing was a failure.
     *
     * @param productName to which the event belongs
     * @param eventType   of processed event
     */
    void onFailure(String productName, String eventType);

    /**
     * Invoked when the event is being processed in the context of some specific product.
     *
     * Signal allows to track event processing counters and calculate <strong>eventsInProgress</strong>
     *
     * @param productName to which the event belongs
     * @param eventType of processed event
     */
    void onEventProcessing(String productName, String eventType);
}
