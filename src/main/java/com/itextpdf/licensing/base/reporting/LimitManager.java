package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.reporting.resultprocessor.TimeWrapperStrategiesProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.LoggerFactory;

/**
 * Obtains the remaining events of the loaded licenses from the license server and keeps them.
 * Success and failure of each request reach the limit processor's strategies, whose last call time
 * tells when the remaining events must be asked for again.
 */
final class LimitManager {

    private final ILicenseServer server;
    private final long initialWaitTime;
    private final long maxWaitTime;
    private final TimeWrapperStrategiesProcessor limitProcessor;
    private final Object syncLock = new Object();

    /**
     * The last answers: license key, then product name, then event type, mapped to what remains.
     */
    private final Map<String, Map<String, Map<String, Long>>> remainingEvents = new ConcurrentHashMap<>();

    /**
     * Grows after each failed request up to the maximum, and is the initial wait again after a
     * success.
     */
    private volatile long currentWaitTime;

    /**
     * False until this manager has asked the server once.
     */
    private volatile boolean asked = false;

    LimitManager(ILicenseServer server, long initialWaitTime, long maxWaitTime,
            TimeWrapperStrategiesProcessor limitProcessor) {
        this.server = server;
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
                for (String eventType : request.getLimits().keySet()) {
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
     * Gets the kept remaining events of a license file, asking the server first when this manager
     * has not asked yet, or once the answers are older than the wait.
     *
     * @return a copy of the kept answer; empty when there is none
     */
    Map<String, Long> getRemainingEvents(LicenseFile licenseFile) {
        if (licenseFile == null) {
            return new HashMap<>();
        }
        if (isUpdateRequired(licenseFile)) {
            forceUpdateRemainingEvents();
        }
        Map<String, Map<String, Long>> products = remainingEvents.get(licenseFile.getKey());
        Map<String, Long> remaining = products == null ? null : products.get(licenseFile.getProduct());
        return remaining == null ? new HashMap<String, Long>() : new HashMap<>(remaining);
    }

    /**
     * Tells whether events of the type remain, by the count of the type or else of the default
     * limit. Without any count nothing is known to be used up, so events remain. The processing
     * of the event is signalled to the limit strategies, so a fail strategy stops the product once
     * the remaining events have failed to be obtained too often.
     */
    boolean hasLeftLimit(LicenseFile licenseFile, String eventType) {
        Map<String, Long> remaining = getRemainingEvents(licenseFile);
        limitProcessor.onEventProcessing(licenseFile.getProduct(), eventType);
        Long left = remaining.get(eventType);
        if (left == null) {
            left = remaining.get(Limit.DEFAULT_EVENT_TYPE_KEY);
        }
        return left == null || left > 0;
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
