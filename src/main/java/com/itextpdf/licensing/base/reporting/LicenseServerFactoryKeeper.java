/*
 * Static holder that always returns the shared LicenseServerFactory instance; it can't be
 * instantiated.
 */
package com.itextpdf.licensing.base.reporting;

/**
 * Keeps the ILicenseServerFactory in use.
 */
final class LicenseServerFactoryKeeper {

    private LicenseServerFactoryKeeper() {
    }

    static ILicenseServerFactory getLicenseServerFactory() {
        return LicenseServerFactory.getInstance();
    }
}
