/*
 * Key for volume data, made of license file key, product name and event type. Two signatures with
 * the same three strings are equal and hash alike, so the volume cache merges their counts under
 * one entry.
 */
package com.itextpdf.licensing.base.reporting.volume;

import java.util.Objects;

/**
 * The three values that define an event: license file key, product name and event type.
 */
final class VolumeDataSignature {
    private final String licenseFileKey;
    private final String productName;
    private final String eventType;

    VolumeDataSignature(String licenseFileKey, String productName, String eventType) {
        this.licenseFileKey = licenseFileKey;
        this.productName = productName;
        this.eventType = eventType;
    }

    String getLicenseFileKey() {
        return licenseFileKey;
    }

    String getProductName() {
        return productName;
    }

    String getEventType() {
        return eventType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VolumeDataSignature that = (VolumeDataSignature) o;
        // Objects.equals treats two null fields as equal, so signatures with a null product name
        // still match each other.
        return Objects.equals(licenseFileKey, that.licenseFileKey) && Objects.equals(productName, that.productName)
                && Objects.equals(eventType, that.eventType);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which hash maps need.
        return Objects.hash(licenseFileKey, productName, eventType);
    }
}
