package com.itextpdf.licensing.base.statistics;

import com.itextpdf.commons.actions.IEvent;
import com.itextpdf.commons.actions.data.ProductData;

/**
 * Statistics event about the version of a product, for the {@link StatisticsEventHandler}.
 */
public final class ProductVersionStatisticsEvent implements IEvent {

    private final ProductData productData;

    public ProductVersionStatisticsEvent(ProductData productData) {
        this.productData = productData;
    }

    public ProductData getProductData() {
        return productData;
    }
}
