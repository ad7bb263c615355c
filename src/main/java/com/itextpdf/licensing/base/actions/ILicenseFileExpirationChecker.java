package com.itextpdf.licensing.base.actions;

/**
 * Checks whether a license file has expired.
 */
interface ILicenseFileExpirationChecker {

    /**
     * Applies the expiration strategy once the license file has expired.
     *
     * @throws com.itextpdf.licensing.base.exceptions.LicenseKeyException when the strategy fails
     * the expired license, or the expiration date can't be parsed
     */
    void checkExpiration();
}
