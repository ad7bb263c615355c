package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.reporting.serverstatus.LicenseServerHealthStatus;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;

import java.util.List;

/**
 * A license server: it receives usage and gives the remaining limits.
 */
public interface ILicenseServer {

    /**
     * Writes usage.
     *
     * @param usageList usage entries
     * @return {@code true} if the usage was written, otherwise {@code false}
     */
    boolean write(List<ProductUsage> usageList);

    /**
     * Gets the remaining events of the requested licenses and products.
     *
     * @param requestList the limits of each license and product
     * @return what remains of them
     */
    List<ProductLimitsResponse> getRemainingEvents(List<ProductLimitsRequest> requestList);

    LicenseServerHealthStatus healthCheck();
}
