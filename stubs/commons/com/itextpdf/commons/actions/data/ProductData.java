/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions.data;

/**
 * Describes a product: its names, version and copyright years.
 */
public class ProductData {
    private final String publicProductName;
    private final String productName;
    private final String version;
    private final int sinceCopyrightYear;
    private final int toCopyrightYear;

    public ProductData(String publicProductName, String productName, String version, int sinceCopyrightYear,
            int toCopyrightYear) {
        this.publicProductName = publicProductName;
        this.productName = productName;
        this.version = version;
        this.sinceCopyrightYear = sinceCopyrightYear;
        this.toCopyrightYear = toCopyrightYear;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersion() {
        return version;
    }
}
