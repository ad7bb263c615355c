package com.itextpdf.licensing.base.actions;

import com.itextpdf.licensing.base.reporting.AbstractLicenseConfigurationEvent;

/**
 * Represents an event for unloading the licenses of all products.
 */
public final class UnloadAllLicensesEvent extends AbstractLicenseConfigurationEvent {

    @Override
    protected void doSynchronizedAction() {
        for (String productName : getLicenseProcessors().keySet()) {
            removeProcessor(productName);
            getReportingHandler().updateReportingForProduct(productName);
        }
    }
}
