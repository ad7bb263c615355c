package com.itextpdf.licensing.base.reporting;

/**
 * Gives the license server to use.
 */
interface ILicenseServerFactory {

    ILicenseServer obtainConfiguredLicenseServer();
}
