package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.utils.MapUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.reporting.resultprocessor.TimeWrapperStrategiesProcessor;
import com.itextpdf.licensing.base.reporting.volume.VolumeEventDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * Obtains the remaining events of the loaded licenses from the license server and keeps them, and
 * counts the events whose limits it has checked since the last successful answer, so a limit holds
 * within a run. The volume handler's cached data is written just before each request, so an answer
 * includes every confirmed event. Success and failure of each request reach the limit processor's
 * strategies of every event type of the product that is asked for, kept or in progress; their last
 * call time tells when the remaining events must be asked for again.
 */
final class LimitManager {

    private final ILicenseServer server;
    private final VolumeEventDataHandler volumeDataHandler;
    private final long initialWaitTime;
    private final long maxWaitTime;
    private final TimeWrapperStrategiesProcessor limitProcessor;
    private final Object syncLock = new Object();

    /**
     * The last answers: license key, then product name, then event type, mapped to what remains.
     */
    private final Map<String, Map<String, Map<String, Long>>> remainingEvents = new ConcurrentHashMap<>();

    /**
     * The events checked since the last successful answer: license key, then product name, then
     * event type, mapped to their count.
     */
    private final Map<String, Map<String, Map<String, Long>>> eventsInProgress = new ConcurrentHashMap<>();

    /**
     * Grows after each failed request up to the maximum, and is the initial wait again after a
     * success.
     */
    private volatile long currentWaitTime;

    /**
     * False until this manager has asked the server once.
     */
    private volatile boolean asked = false;

    LimitManager(ILicenseServer server, VolumeEventDataHandler volumeDataHandler, long initialWaitTime,
            long maxWaitTime, TimeWrapperStrategiesProcessor limitProcessor) {
        this.server = server;
        this.volumeDataHandler = volumeDataHandler;
        this.initialWaitTime = initialWaitTime;
        this.maxWaitTime = maxWaitTime;
        this.limitProcessor = limitProcessor;
        this.currentWaitTime = initialWaitTime;
    }

    /**
     * Asks the server for the remaining events of every loaded license that has checked volume
     * limits, one request per license and product. A failure is logged and signalled to the
     * strategies, and the earlier answers are kept.
     */
    void forceUpdateRemainingEvents() {
        synchronized (syncLock) {
            List<ProductLimitsRequest> requests = new ArrayList<>();
            for (LicenseFile licenseFile : LicenseFileService.getLicenseFiles()) {
                Map<String, Long> limits = getCheckedVolumeLimits(licenseFile);
                if (!limits.isEmpty()) {
                    requests.add(new ProductLimitsRequest(licenseFile.getKey(), licenseFile.getProduct(), limits));
                }
            }
            if (requests.isEmpty()) {
                return;
            }

            asked = true;
            volumeDataHandler.tryProcessRest();
            boolean succeeded;
            try {
                for (ProductLimitsResponse response : server.getRemainingEvents(requests)) {
                    remainingEvents.computeIfAbsent(response.getLicenseKey(), key -> new ConcurrentHashMap<>())
                            .put(response.getProductName(), new HashMap<>(response.getLeftLimits()));
                }
                currentWaitTime = initialWaitTime;
                succeeded = true;
            } catch (Exception e) {
                LoggerFactory.getLogger(LimitManager.class).warn(MessageFormatUtil.format(
                        "Remaining events were not obtained. Exception message: {0}.", e.getMessage()));
                currentWaitTime = Math.min(maxWaitTime, currentWaitTime * 2);
                succeeded = false;
            }

            for (ProductLimitsRequest request : requests) {
                Set<String> eventTypes = getKnownEventTypes(request.getLicenseKey(), request.getProductName());
                eventTypes.addAll(request.getLimits().keySet());
                Map<String, Map<String, Long>> productsInProgress = eventsInProgress.get(request.getLicenseKey());
                if (succeeded && productsInProgress != null) {
                    productsInProgress.remove(request.getProductName());
                }
                for (String eventType : eventTypes) {
                    if (succeeded) {
                        limitProcessor.onSuccess(request.getProductName(), eventType);
                    } else {
                        limitProcessor.onFailure(request.getProductName(), eventType);
                    }
                }
            }
        }
    }

    /**
     * Gets what remains of the event types in the kept answer of a license file and of those in
     * progress, asking the server first when this manager has not asked yet, or once the answers
     * are older than the wait.
     *
     * @return the remaining events by event type; empty when nothing is known
     */
    Map<String, Long> getRemainingEvents(LicenseFile licenseFile) {
        Map<String, Long> result = new HashMap<>();
        if (licenseFile == null) {
            return result;
        }
        updateIfRequired(licenseFile);
        synchronized (syncLock) {
            for (String eventType : getKnownEventTypes(licenseFile.getKey(), licenseFile.getProduct())) {
                MapUtil.putIfNotNull(result, eventType, getLeft(licenseFile, eventType));
            }
        }
        return result;
    }

    /**
     * Tells whether events of the type remain, and counts the event when they do. Without any
     * figure for the type nothing is known to be used up, so events remain. The processing of the
     * event is signalled to the limit strategies, so a fail strategy stops the product once the
     * remaining events have failed to be obtained too often.
     */
    boolean hasLeftLimit(LicenseFile licenseFile, String eventType) {
        updateIfRequired(licenseFile);
        limitProcessor.onEventProcessing(licenseFile.getProduct(), eventType);
        synchronized (syncLock) {
            Long left = getLeft(licenseFile, eventType);
            if (left != null && left <= 0) {
                return false;
            }
            eventsInProgress.computeIfAbsent(licenseFile.getKey(), key -> new ConcurrentHashMap<>())
                    .computeIfAbsent(licenseFile.getProduct(), product -> new ConcurrentHashMap<>())
                    .merge(eventType, 1L, Long::sum);
            return true;
        }
    }

    /**
     * What remains of the type: the kept answer for the type, else the answer's default, else the
     * initial limit of the type's or the default volume limit, less the type's events in progress.
     *
     * @return the remaining events, or null when nothing is known of the type
     */
    private Long getLeft(LicenseFile licenseFile, String eventType) {
        Map<String, Long> answer = getKept(remainingEvents, licenseFile);
        Long left = answer.containsKey(eventType) ? answer.get(eventType) : answer.get(Limit.DEFAULT_EVENT_TYPE_KEY);
        if (left == null && licenseFile.getLimits() != null) {
            Limit limit = licenseFile.getLimits().get(eventType);
            left = getVolumeInitialLimit(limit == null ? licenseFile.getLimits().get(Limit.DEFAULT_EVENT_TYPE_KEY) : limit);
        }
        Long inProgress = getKept(eventsInProgress, licenseFile).get(eventType);
        if (left != null && inProgress != null) {
            left -= inProgress;
        }
        return left;
    }

    private void updateIfRequired(LicenseFile licenseFile) {
        if (isUpdateRequired(licenseFile)) {
            forceUpdateRemainingEvents();
        }
    }

    private boolean isUpdateRequired(LicenseFile licenseFile) {
        if (!asked) {
            return true;
        }
        long now = SystemUtil.getRelativeTimeMillis();
        for (String eventType : getCheckedVolumeLimits(licenseFile).keySet()) {
            long lastCallTime = limitProcessor.getLastMethodCallTime(licenseFile.getProduct(), eventType);
            if (lastCallTime == Long.MIN_VALUE || now - lastCallTime >= currentWaitTime) {
                return true;
            }
        }
        return false;
    }

    /**
     * The event types of the kept answer and those in progress.
     */
    private Set<String> getKnownEventTypes(String licenseKey, String productName) {
        Set<String> eventTypes = new HashSet<>(getKept(remainingEvents, licenseKey, productName).keySet());
        eventTypes.addAll(getKept(eventsInProgress, licenseKey, productName).keySet());
        return eventTypes;
    }

    private static Map<String, Long> getKept(Map<String, Map<String, Map<String, Long>>> kept, LicenseFile licenseFile) {
        return getKept(kept, licenseFile.getKey(), licenseFile.getProduct());
    }

    private static Map<String, Long> getKept(Map<String, Map<String, Map<String, Long>>> kept, String licenseKey,
            String productName) {
        Map<String, Map<String, Long>> products = kept.get(licenseKey);
        Map<String, Long> events = products == null ? null : products.get(productName);
        return events == null ? new HashMap<String, Long>() : events;
    }

    private static Long getVolumeInitialLimit(Limit limit) {
        return limit != null && LimitType.volume == limit.getLimitType() ? limit.getInitialLimit() : null;
    }

    /**
     * The initial limits of the volume limits that are checked and whose events are sent, the
     * default one included, by event type.
     */
    private static Map<String, Long> getCheckedVolumeLimits(LicenseFile licenseFile) {
        Map<String, Long> result = new LinkedHashMap<>();
        if (licenseFile.getLimits() == null) {
            return result;
        }
        for (Map.Entry<String, Limit> entry : licenseFile.getLimits().entrySet()) {
            Limit limit = entry.getValue();
            if (limit != null && LimitType.volume == limit.getLimitType() && limit.getInitialLimit() != null
                    && !Boolean.FALSE.equals(limit.getSendEvents()) && !Boolean.FALSE.equals(limit.getCheckLimits())) {
                result.put(entry.getKey(), limit.getInitialLimit());
            }
        }
        return result;
    }
}
