/*
 * Holds one usage record (a license key, a product name, counts per event type and an event time)
 * that Jackson maps to and from JSON under the four property names. The constructor rejects any
 * null argument with an IllegalArgumentException and keeps its own ordered copy of the counts.
 * getEvents exposes that copy only as a read-only view. equals and hashCode cover all four values.
 */
package com.itextpdf.licensing.base.reporting.volume;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.itextpdf.commons.utils.MapUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * License usage data.
 */
public final class ProductUsage {

    @JsonProperty("licenseKey")
    private final String licenseKey;

    @JsonProperty("productName")
    private final String productName;

    @JsonProperty("events")
    private final Map<String, Long> events;

    @JsonProperty("eventTime")
    private final String eventTime;


    /**
     * Creates new usage record.
     *
     * @param licenseKey to which the usage relates.
     * @param productName the name of a product.
     * @param events enumerates events.
     * @param eventTime when usage event occurred.
     */
    public ProductUsage(@JsonProperty("licenseKey") final String licenseKey,
                        @JsonProperty("productName") final String productName,
                        @JsonProperty("events") final Map<String, Long> events,
                        @JsonProperty("eventTime") final String eventTime) {

        // The checks run in parameter order, so when several arguments are null the exception
        // reports the first of them.
        if (licenseKey == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.LICENSE_FILE_KEY_CAN_NOT_BE_NULL);
        }
        this.licenseKey = licenseKey;

        if (productName == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.PRODUCT_NAME_CAN_NOT_BE_NULL);
        }
        this.productName = productName;

        if (events == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.EVENTS_CAN_NOT_BE_NULL);
        }
        // Copying keeps later changes to the caller's map out of this record, and LinkedHashMap
        // keeps the caller's iteration order; for example, event types a then b stay a, b.
        this.events = new LinkedHashMap<>(events);

        if (eventTime == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.EVENT_TIME_CAN_NOT_BE_NULL);
        }
        this.eventTime = eventTime;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getProductName() {
        return productName;
    }

    public Map<String, Long> getEvents() {
        // The wrapper rejects puts and removes by callers, and since the copy is never changed
        // after construction, the view stays fixed.
        return Collections.unmodifiableMap(events);
    }

    public String getEventTime() {
        return eventTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductUsage usage = (ProductUsage) o;
        // The event maps go through MapUtil here and in hashCode, while the other three fields use
        // Objects.equals.
        return Objects.equals(licenseKey, usage.licenseKey)
                && Objects.equals(productName, usage.productName)
                && MapUtil.equals(events, usage.events)
                && Objects.equals(eventTime, usage.eventTime);
    }

    @Override
    public int hashCode() {
        int hashCode = Objects.hash(licenseKey, productName, eventTime);
        hashCode = 31 * hashCode + (events == null ? 0 : MapUtil.getHashCode(events));
        return hashCode;
    }
}
