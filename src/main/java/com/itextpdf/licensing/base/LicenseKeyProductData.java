/*
 * Holds a single ProductData describing this licensing module. It is built once in a static field
 * and returned by getInstance, and LicenseKey attaches it to the usage and version statistics
 * events sent after each license load.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.data.ProductData;

public final class LicenseKeyProductData {
    private static final String LICENSE_KEY_PUBLIC_PRODUCT_NAME = "License Key";
    private static final String LICENSE_KEY_PRODUCT_NAME = "licensekey";
    private static final String LICENSE_KEY_VERSION = "4.2.6";
    private static final int LICENSE_KEY_COPYRIGHT_SINCE = 2000;
    private static final int LICENSE_KEY_COPYRIGHT_TO = 2026;

    private static final ProductData LICENSE_KEY_PRODUCT_DATA = new ProductData(
            LICENSE_KEY_PUBLIC_PRODUCT_NAME,
            LICENSE_KEY_PRODUCT_NAME,
            LICENSE_KEY_VERSION,
            LICENSE_KEY_COPYRIGHT_SINCE,
            LICENSE_KEY_COPYRIGHT_TO);

    private LicenseKeyProductData() {
    }

    public static ProductData getInstance() {
        return LICENSE_KEY_PRODUCT_DATA;
    }
}
