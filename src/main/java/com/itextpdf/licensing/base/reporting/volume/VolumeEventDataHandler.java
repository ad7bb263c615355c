package com.itextpdf.licensing.base.reporting.volume;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.reporting.ILicenseServer;
import com.itextpdf.licensing.base.reporting.resultprocessor.EventTypeMapperProcessor;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * Collects the volume data of confirmed events and sends it to the license server. The result of
 * each send reaches the reporting processor's strategies per product and event type.
 */
public final class VolumeEventDataHandler {

    private final VolumeDataCacheComparatorBased cache;
    private final VolumeDataFactory factory;
    private final long initialWaitTime;
    private final long maxWaitTime;
    private final ILicenseServer server;
    private final EventTypeMapperProcessor reportingProcessor;
    private final Object processLock = new Object();

    /**
     * Wait before the next timed send. It grows after each failed send up to the maximum, and is
     * the initial wait again after a success.
     */
    private volatile long currentWaitTime;

    public VolumeEventDataHandler(VolumeDataCacheComparatorBased cache, VolumeDataFactory factory,
            long initialWaitTime, long maxWaitTime, ILicenseServer server, EventTypeMapperProcessor reportingProcessor) {
        this.cache = cache;
        this.factory = factory;
        this.initialWaitTime = initialWaitTime;
        this.maxWaitTime = maxWaitTime;
        this.server = server;
        this.reportingProcessor = reportingProcessor;
        this.currentWaitTime = initialWaitTime;
    }

    /**
     * Caches the volume data of a confirmed event until the next send.
     */
    public void register(AbstractProductProcessITextEvent event) {
        cache.put(factory.create(event));
    }

    /**
     * Signals the processing of an event, so the reporting strategies can stop the product once
     * sending has failed too often.
     */
    public void checkEvent(String productName, String eventType) {
        reportingProcessor.onEventProcessing(productName, eventType);
    }

    /**
     * Sends all the cached data. Data that fails to be written goes back into the cache.
     */
    public void tryProcessRest() {
        synchronized (processLock) {
            List<VolumeData> data = cache.retrieveAll();
            if (data.isEmpty()) {
                return;
            }
            List<ProductUsage> usages = VolumeDataAggregator.aggregateVolumeEvents(data);
            boolean written;
            try {
                written = server.write(usages);
            } catch (Exception e) {
                LoggerFactory.getLogger(VolumeEventDataHandler.class).error(MessageFormatUtil.format(
                        "Volume data was not sent. Exception message: {0}.", e.getMessage()));
                written = false;
            }
            if (written) {
                currentWaitTime = initialWaitTime;
            } else {
                for (VolumeData volumeData : data) {
                    cache.put(volumeData);
                }
                currentWaitTime = Math.min(maxWaitTime, currentWaitTime * 2);
            }
            for (ProductUsage usage : usages) {
                for (String eventType : usage.getEvents().keySet()) {
                    if (written) {
                        reportingProcessor.onSuccess(usage.getProductName(), eventType);
                    } else {
                        reportingProcessor.onFailure(usage.getProductName(), eventType);
                    }
                }
            }
        }
    }

    long getCurrentWaitTime() {
        return currentWaitTime;
    }
}
