/*
 * Writes product usage lists to local report files through AbstractLocalFileServer, and keeps
 * running totals of reported events so that remaining limits can be computed without a remote
 * server. The totals live in reportedEvents, keyed by license key, then product name, then event
 * type. Successful writes add to them. When report data is read back, processMetadata seeds them
 * from the stored alreadyReportedData and processLine adds each data line. calculateSequenceData
 * turns them back into the metadata to be stored. getInstance returns the single instance only
 * after a health-check record has been written.
 */
package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.reporting.serverstatus.LicenseServerHealthStatus;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataAggregator;
import com.itextpdf.licensing.base.util.CollectionUtil;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.base.util.PortingUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class LocalFileLicenseServer extends AbstractLocalFileServer<ProductUsage> implements ILicenseServer {

    /**
     * The key in the sequence data under which the nested totals map is stored and read back.
     */
    public static final String ALREADY_REPORTED_DATA_KEY = "alreadyReportedData";

    public static final String DISCLAIMER = "Please note that the information collected by " +
            "iText Volume Reporting Mechanism is in human-readable form and available for " +
            "inspection right in this file. The Volume Records contain timestamps and hashes " +
            "which do not contain meaningful information about the environment and are used " +
            "purely for technical purposes. Please refer to the SLA at https://vendor.example/legal";
    public static final String REPORT_FILE_PREFIX = "itext_volume_data_";
    public static final String REPORT_FILE_EXTENSION = "ulvd";

    private static LocalFileLicenseServer instance;
    /**
     * Both the inner maps and the AtomicLong counters can be changed in place, so one count can be
     * incremented without rebuilding its maps.
     */
    private final Map<String, Map<String, Map<String, AtomicLong>>> reportedEvents = new ConcurrentHashMap<>();

    /**
     * The first call creates the instance, and each later call makes it re-read its configuration
     * through updateConfig. Every call then writes a health-check usage list. Any exception,
     * including the one thrown here when write returns false, is wrapped in a LicenseKeyException
     * whose message carries the cause's message.
     */
    static LocalFileLicenseServer getInstance() {
        if (instance == null) {
            instance = new LocalFileLicenseServer();
        } else {
            instance.updateConfig();
        }

        try {
            // Let's try to write health check usage:
            String healthCheckTime = LocalFileServerHelperKeeper.getHelper().getCurrentTime();
            List<ProductUsage> healthCheckUsage = VolumeDataAggregator.createHealthCheckUsage(healthCheckTime);
            if (!instance.write(healthCheckUsage)) {
                throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.UNABLE_TO_WRITE_USAGE_TO_LOCAL_SERVER);
            }
        } catch (Exception e) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.HEALTH_CHECK_WRITING_FAILED,
                            e.getMessage()), e);
        }

        return instance;
    }

    private LocalFileLicenseServer() {
    }

    @Override
    public boolean write(List<ProductUsage> usageList) {
        // Totals are updated only after a successful write, so the counts match only what reached
        // the file.
        boolean writingSucceed = super.writeData(usageList);
        if (writingSucceed) {
            updateReportedEvents(usageList);
        }
        return writingSucceed;
    }

    /**
     * For each request, the remaining count for an event type is its limit minus the reported
     * total. For example, limits {pages: 100, default: 50} with reported {pages: 30, docs: 5} give
     * {pages: 70, docs: 45}. A listed type that has no reports gets its full limit. A result turns
     * negative once the reports exceed the limit.
     */
    @Override
    public List<ProductLimitsResponse> getRemainingEvents(List<ProductLimitsRequest> requestList) {
        List<ProductLimitsResponse> responseList = new ArrayList<>(requestList.size());
        for (ProductLimitsRequest request : requestList) {
            Map<String, AtomicLong> events = getReportedEventsForProduct(request.getLicenseKey(),
                    request.getProductName());
            Map<String, Long> eventsResponse = new LinkedHashMap<>();
            Map<String, Long> requestLimits = request.getLimits();

            for (Map.Entry<String, Long> entry : requestLimits.entrySet()) {
                String eventType = entry.getKey();

                // The default limit is applied below to reported event types missing from the request.
                if ("default".equals(eventType)) {
                    continue;
                }

                long reported = events.containsKey(eventType) ? events.get(eventType).get() : 0;
                eventsResponse.put(eventType, entry.getValue() - reported);
            }

            // The default limit covers only event types that were reported but are not listed in
            // the request. Without a default entry, such types are left out of the response.
            Long defaultLimit = requestLimits.get("default");
            if (defaultLimit != null) {
                for (Map.Entry<String, AtomicLong> entry : events.entrySet()) {
                    String eventType = entry.getKey();
                    if (!requestLimits.containsKey(eventType)) {
                        eventsResponse.put(eventType, defaultLimit - events.get(eventType).get());
                    }
                }
            }

            ProductLimitsResponse response = new ProductLimitsResponse(request.getLicenseKey(),
                    request.getProductName(), eventsResponse);
            responseList.add(response);
        }
        return responseList;
    }

    /**
     * This always reports HEALTHY. The real check is the write that getInstance performs.
     */
    @Override
    public LicenseServerHealthStatus healthCheck() {
        return LicenseServerHealthStatus.HEALTHY;
    }

    @Override
    protected String getDisclaimer() {
        return DISCLAIMER;
    }

    @Override
    protected String getReportFilePrefix() {
        return REPORT_FILE_PREFIX;
    }

    @Override
    protected String getReportFileExtension() {
        return REPORT_FILE_EXTENSION;
    }

    /**
     * Totals are cleared after the base processing and rebuilt only from alreadyReportedData. If
     * that entry or the sequence data is missing, the totals stay empty.
     */
    @Override
    protected void processMetadata(ReportMetadata metadata) {
        super.processMetadata(metadata);
        clear();

        Map<String, Object> sequenceData = metadata.getSequenceData();
        if (sequenceData == null || sequenceData.get(ALREADY_REPORTED_DATA_KEY) == null) {
            return;
        }

        // The stored Long values are copied into new concurrent maps and AtomicLong counters, so
        // that later writes can increment them.
        Map<String, Map<String, Map<String, Long>>> previousReportedEvents =
                PortingUtils.castJsonObjectToAlreadyReportedData(sequenceData.get(ALREADY_REPORTED_DATA_KEY));
        for (Map.Entry<String, Map<String, Map<String, Long>>> licenseEntry : previousReportedEvents.entrySet()) {
            Map<String, Map<String, AtomicLong>> products = new ConcurrentHashMap<>();
            reportedEvents.put(licenseEntry.getKey(), products);
            for (Map.Entry<String, Map<String, Long>> productEntry : licenseEntry.getValue().entrySet()) {
                Map<String, AtomicLong> events = new ConcurrentHashMap<>();
                products.put(productEntry.getKey(), events);
                for (Map.Entry<String, Long> eventsEntry : productEntry.getValue().entrySet()) {
                    events.put(eventsEntry.getKey(), new AtomicLong(eventsEntry.getValue()));
                }
            }
        }
    }

    /**
     * A line that is a whole JSON string literal, wrapped in quotes, holds no usage data and only
     * goes to the base class. Any other line must deserialize, or reading stops with an exception.
     */
    @Override
    protected void processLine(String json) {
        super.processLine(json);

        if (json.startsWith("\"") && json.endsWith("\"")) {
            return;
        }

        DataWithHash<ProductUsage> dataWithHash = JsonMapperUtil.deserializeDataWithHashProductUsageFromString(json);
        if (dataWithHash == null) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.UNABLE_TO_DESERIALIZE_DATA_LINE);
        } else {
            updateReportedEvents(dataWithHash.getData());
        }
    }

    @Override
    protected void resetSequenceData() {
        // Totals are cleared before delegating, so counting starts again for the reset sequence.
        clear();
        super.resetSequenceData();
    }

    @Override
    protected void setNewFileSequenceData() {
        // Totals are cleared for a new file, so that its sequence data does not carry counts over.
        clear();
        super.setNewFileSequenceData();
    }

    /**
     * The totals are copied into TreeMaps, giving sorted key order and plain Long values for
     * serialization. The result is null when nothing has been reported.
     */
    @Override
    protected Map<String, Object> calculateSequenceData() {
        Map<String, Map<String, Map<String, Long>>> copyReportedEvents = new TreeMap<>();
        for (Map.Entry<String, Map<String, Map<String, AtomicLong>>> licenseEntry : reportedEvents.entrySet()) {
            Map<String, Map<String, Long>> productsMap = new TreeMap<>();
            copyReportedEvents.put(licenseEntry.getKey(), productsMap);
            for (Map.Entry<String, Map<String, AtomicLong>> productEntry : licenseEntry.getValue().entrySet()) {
                Map<String, Long> eventsMap = new TreeMap<>();
                productsMap.put(productEntry.getKey(), eventsMap);
                for (Map.Entry<String, AtomicLong> eventsEntry : productEntry.getValue().entrySet()) {
                    eventsMap.put(eventsEntry.getKey(), eventsEntry.getValue().get());
                }
            }
        }

        if (copyReportedEvents.isEmpty()) {
            return null;
        }

        Map<String, Object> sequenceData = new TreeMap<>();
        sequenceData.put(ALREADY_REPORTED_DATA_KEY, copyReportedEvents);
        return sequenceData;
    }

    static void resetInstance() {
        instance = null;
    }

    /**
     * The null check covers a call made while the superclass constructor is still running, before
     * this field's initializer has run.
     */
    private void clear() {
        if (reportedEvents != null) {
            reportedEvents.clear();
        }
    }

    /**
     * An unknown license key or product yields an empty map, which the limit calculation treats as
     * zero reported events.
     */
    private Map<String, AtomicLong> getReportedEventsForProduct(String licenseKey, String productName) {
        Map<String, Map<String, AtomicLong>> products = reportedEvents.get(licenseKey);
        Map<String, AtomicLong> events = null;
        if (products != null) {
            events = products.get(productName);
        }
        if (events == null) {
            events = CollectionUtil.emptyMap();
        }
        return events;
    }

    /**
     * Nested maps are created as needed, and each event count is added to the existing total. For
     * example, a stored pages=3 plus a usage of pages=2 gives pages=5.
     */
    private void updateReportedEvents(List<ProductUsage> usageList) {
        for (ProductUsage usage : usageList) {
            Map<String, Map<String, AtomicLong>> products = reportedEvents.get(usage.getLicenseKey());
            if (products == null) {
                products = new ConcurrentHashMap<>();
                reportedEvents.put(usage.getLicenseKey(), products);
            }

            Map<String, AtomicLong> events = products.get(usage.getProductName());
            if (events == null) {
                events = new ConcurrentHashMap<>();
                products.put(usage.getProductName(), events);
            }

            for (Map.Entry<String, Long> entry : usage.getEvents().entrySet()) {
                long count = entry.getValue();
                String eventType = entry.getKey();
                if (events.containsKey(eventType)) {
                    events.get(eventType).addAndGet(count);
                } else {
                    events.put(eventType, new AtomicLong(count));
                }
            }
        }
    }
}
