/*
 * Holds a license key, a product name and a map of named limit values, which are read and written
 * as JSON under the keys "licenseKey", "productName" and "limits". Jackson also builds instances
 * through the annotated constructor, which rejects any null argument, so all three fields are set
 * on every instance. Equality and hashing use both strings and the map contents.
 */
package com.itextpdf.licensing.base.reporting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.itextpdf.commons.utils.MapUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ProductLimitsRequest {

    @JsonProperty("licenseKey")
    private final String licenseKey;

    @JsonProperty("productName")
    private final String productName;

    @JsonProperty("limits")
    private final Map<String, Long> limits;

    /**
     * Each null check throws IllegalArgumentException with its own message. The checks run in the
     * order key, product name, limits, so only the first null argument is reported.
     */
    public ProductLimitsRequest(@JsonProperty("licenseKey")String licenseKey,
                                @JsonProperty("productName")String productName,
                                @JsonProperty("limits")Map<String, Long> limits) {
        if (licenseKey == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.LICENSE_FILE_KEY_CAN_NOT_BE_NULL);
        }
        this.licenseKey = licenseKey;

        if (productName == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.PRODUCT_NAME_CAN_NOT_BE_NULL);
        }
        this.productName = productName;

        if (limits == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.LIMITS_CAN_NOT_BE_NULL);
        }

        //Copy the initial map, keeping the order of its entries.
        this.limits = new LinkedHashMap<>();
        // Entries are put one by one into a new LinkedHashMap, so later changes to the caller's
        // map do not reach this object and the caller's iteration order is kept.
        for (Map.Entry<String, Long> entry: limits.entrySet()) {
            this.limits.put(entry.getKey(), entry.getValue());
        }
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Returns a read-only view of the internal map, so any put or remove on the result throws
     * UnsupportedOperationException.
     */
    public Map<String, Long> getLimits() {
        return Collections.unmodifiableMap(limits);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProductLimitsRequest request = (ProductLimitsRequest) o;
        return Objects.equals(licenseKey, request.licenseKey) &&
                Objects.equals(productName, request.productName) &&
                MapUtil.equals(limits, request.limits);
    }

    @Override
    public int hashCode() {
        // The string hash is multiplied by 31 and then the MapUtil hash of the map is added, so
        // equal keys, names and limits give equal hash codes.
        int hashCode = Objects.hash(licenseKey, productName);
        hashCode = 31 * hashCode;
        hashCode += limits == null ? 0 : MapUtil.getHashCode(limits);
        return hashCode;
    }
}
