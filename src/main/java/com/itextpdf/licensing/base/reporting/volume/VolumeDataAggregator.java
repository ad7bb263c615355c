package com.itextpdf.licensing.base.reporting.volume;

import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.LicenseKeyProductData;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.util.PortingUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Performs volume usage aggregation.
 */
public final class VolumeDataAggregator {

    private static final String HEALTH_CHECK_EVENT_TYPE = "volume-health-check";

    private VolumeDataAggregator() {
    }

    /**
     * Summarizes the occurrences of same events in {@link VolumeData} related to one product.
     * Groups list with {@link VolumeData}, create mapping of combination ({@link ProductUsage}) between a product and
     * accumulated occurrences of {@link VolumeData} related to this product
     * @param values usage values
     * @return product usage list
     */
    public static List<ProductUsage> aggregateVolumeEvents(List<VolumeData> values) {
        // Null or empty input yields a new empty list rather than null.
        if (values == null || values.isEmpty()) {
            return new ArrayList<ProductUsage>();
        }
        // LinkedHashMap keeps first-seen order for both products and event types. For example,
        // (K,P,a,1), (K,P,a,2), (K,P,b,1) give one usage with {a=3, b=1}.
        Map<UsageKey, Map<String, Long>> usages = new LinkedHashMap<>();
        for (VolumeData data : values) {
            // Data whose license key or product name is null fails later in the ProductUsage
            // constructor. VolumeDataFactory always replaces null with an empty string.
            UsageKey key = new UsageKey(data.getLicenseFileKey(), data.getProductName());
            Map<String, Long> events = usages.get(key);
            if (events == null) {
                events = new LinkedHashMap<>();
                usages.put(key, events);
            }

            String eventType = data.getEventType();
            Long oldUsage = events.get(eventType);
            if (oldUsage == null) {
                oldUsage = 0L;
            }
            Long count = oldUsage + data.getCount();
            events.put(eventType, count);
        }
        // All usages of one call share a single timestamp taken after grouping.
        return aggregateUsages(usages, getCurrentTimeForSendUsage());
    }

    /**
     * Use given date to create HealthCheck Usage
     * @param healthCheckTime event time of the health check usage
     * @return list with a single health check usage
     */
    public static List<ProductUsage> createHealthCheckUsage(String healthCheckTime) {
        Map<UsageKey, Map<String, Long>> usages = new LinkedHashMap<>();

        Map<String, Long> eventsMap = new LinkedHashMap<>();
        // The health check is reported as one event with count 1 under a fixed event type.
        eventsMap.put(HEALTH_CHECK_EVENT_TYPE, 1L);

        // Throws LicenseKeyException when no license file is loaded.
        String licenseKey = getSomeLoadedLicenseFileKey();
        String productName = LicenseKeyProductData.getInstance().getProductName();
        usages.put(new UsageKey(licenseKey, productName), eventsMap);
        return aggregateUsages(usages, healthCheckTime);
    }

    /**
     * Generates UTC timestamp of the current time
     * @return current time as UTC timestamp
     */
    public static String getCurrentTimeForSendUsage() {
        return PortingUtils.getUtcTimestamp(SystemUtil.getRelativeTimeMillis());
    }

    private static List<ProductUsage> aggregateUsages(Map<UsageKey, Map<String, Long>> usages, String eventTime) {
        List<ProductUsage> productUsageList = new ArrayList<>(usages.size());
        for (Map.Entry<UsageKey, Map<String, Long>> entry : usages.entrySet()) {
            ProductUsage usage = new ProductUsage(entry.getKey().getLicenseFileKey(),
                    entry.getKey().getProductName(),
                    entry.getValue(),
                    eventTime);
            productUsageList.add(usage);
        }
        return productUsageList;
    }

   /**
    * Retrieves the license file key
    * @return license file key, otherwise exception
    * @throws LicenseKeyException if no license file is loaded
    */
    private static String getSomeLoadedLicenseFileKey(){
        // A null result means no license file is loaded.
        LicenseFile file = LicenseFileService.getSomeLoadedLicenseFileWithTryPreserveKey();
        if (file == null) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.LICENSE_FILE_NOT_LOADED);
        }
        return file.getKey();
    }

   /**
    * This class stores license file key and the product name
    *
    * Overrides equals() and hashCode() methods.
    */
    private static final class UsageKey {
        private final String licenseFileKey;
        private final String productName;

        public UsageKey(String licenseFileKey, String productName) {
            this.licenseFileKey = licenseFileKey;
            this.productName = productName;
        }

        /**
         * Compares product's data with given one
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            UsageKey usageKey = (UsageKey) o;
            return Objects.equals(licenseFileKey, usageKey.licenseFileKey)
                    && Objects.equals(productName, usageKey.productName);
        }

        @Override
        public int hashCode() {
            return Objects.hash(licenseFileKey, productName);
        }

        public String getLicenseFileKey() {
            return licenseFileKey;
        }

        public String getProductName() {
            return productName;
        }
    }
}
