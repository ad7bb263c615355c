package com.itextpdf.licensing.base.statistics;

import com.itextpdf.commons.actions.IEvent;
import com.itextpdf.commons.actions.data.ProductData;

/**
 * Statistics event about the usage of the licensing: the loaded licenses, for the {@link StatisticsEventHandler}.
 */
public final class LicensingUsageStatisticsEvent implements IEvent {

    private final ProductData productData;

    public LicensingUsageStatisticsEvent(ProductData productData) {
        this.productData = productData;
    }

    public ProductData getProductData() {
        return productData;
    }
}
