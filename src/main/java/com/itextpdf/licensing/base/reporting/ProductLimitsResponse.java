/*
 * Carries a license key, a product name and a map of remaining limit values, which are read and
 * written as JSON under "licenseKey", "productName" and "leftLimits". Its structure and checks
 * match the request type, but the third field and its error message are specific to left limits.
 * The constructor rejects null for each argument, and the getter exposes the copied map only as a
 * read-only view.
 */
package com.itextpdf.licensing.base.reporting;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.itextpdf.commons.utils.MapUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ProductLimitsResponse {

    @JsonProperty("licenseKey")
    private final String licenseKey;

    @JsonProperty("productName")
    private final String productName;

    @JsonProperty("leftLimits")
    private final Map<String, Long> leftLimits;

    /**
     * The arguments are validated in order, and each null throws IllegalArgumentException with a
     * message naming that argument. When two arguments are null, only the first one checked is
     * reported.
     */
    public ProductLimitsResponse(@JsonProperty("licenseKey") String licenseKey,
                                 @JsonProperty("productName") String productName,
                                 @JsonProperty("leftLimits")Map<String, Long> leftLimits) {
        if (licenseKey == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.LICENSE_FILE_KEY_CAN_NOT_BE_NULL);
        }
        this.licenseKey = licenseKey;

        if (productName == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.PRODUCT_NAME_CAN_NOT_BE_NULL);
        }
        this.productName = productName;

        if (leftLimits == null) {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.LEFT_LIMITS_CAN_NOT_BE_NULL);
        }
        //Copy the initial map, keeping the order of its entries.
        this.leftLimits = new LinkedHashMap<>();
        // The entries go into a fresh LinkedHashMap, so the entry order of the given map survives
        // and mutating that map afterwards leaves this response unchanged.
        for (Map.Entry<String, Long> entry: leftLimits.entrySet()) {
            this.leftLimits.put(entry.getKey(), entry.getValue());
        }
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * Wraps the internal map with Collections.unmodifiableMap, so callers can read the remaining
     * limits but cannot change them.
     */
    public Map<String, Long> getLeftLimits() {
        return Collections.unmodifiableMap(leftLimits);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProductLimitsResponse response = (ProductLimitsResponse) o;
        return Objects.equals(licenseKey, response.licenseKey) &&
                Objects.equals(productName, response.productName) &&
                MapUtil.equals(leftLimits, response.leftLimits);
    }

    @Override
    public int hashCode() {
        // Combines Objects.hash of the two strings, multiplied by 31, with the MapUtil hash of
        // leftLimits, which keeps the result consistent with equals.
        int hashCode =  Objects.hash(licenseKey, productName);
        hashCode = 31 * hashCode;
        hashCode += leftLimits == null ? 0 : MapUtil.getHashCode(leftLimits);
        return hashCode;
    }
}
