/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions.data;

/**
 * Describes this commons module.
 */
public final class CommonsProductData {
    private static final ProductData COMMONS_PRODUCT_DATA = new ProductData("Commons", "commons", "9.2.0", 2021, 2026);

    private CommonsProductData() {
    }

    public static ProductData getInstance() {
        return COMMONS_PRODUCT_DATA;
    }
}
