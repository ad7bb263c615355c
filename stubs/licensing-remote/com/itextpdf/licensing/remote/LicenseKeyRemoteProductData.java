/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote;

import com.itextpdf.commons.actions.data.ProductData;

/**
 * Describes this licensing remote module.
 */
public final class LicenseKeyRemoteProductData {
    private static final ProductData REMOTE_PRODUCT_DATA =
            new ProductData("License Key Remote", "licensekey-remote", "4.2.6", 2000, 2026);

    private LicenseKeyRemoteProductData() {
    }

    public static ProductData getInstance() {
        return REMOTE_PRODUCT_DATA;
    }
}
