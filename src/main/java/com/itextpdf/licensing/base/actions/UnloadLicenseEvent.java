/*
 * Removes the processor of one product and then updates that product's reporting, inside the base
 * class's synchronized action. When the product has no processor, it logs a warning and changes
 * nothing.
 */
package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;
import com.itextpdf.licensing.base.reporting.AbstractLicenseConfigurationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an event for unloading the license of one product.
 */
public final class UnloadLicenseEvent extends AbstractLicenseConfigurationEvent {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnloadLicenseEvent.class);

    private final String productName;

    public UnloadLicenseEvent(String productName) {
        this.productName = productName;
    }

    @Override
    protected void doSynchronizedAction() {
        // The check keeps an unknown product from reaching removeProcessor and the reporting
        // update. It only warns, so unloading twice is harmless.
        if (!getLicenseProcessors().containsKey(productName)) {
            LOGGER.warn(MessageFormatUtil.format(
                    LicenseKeyLogMessageConstant.LICENSE_WAS_NOT_SET_FOR_A_PRODUCT, productName));
            return;
        }
        removeProcessor(productName);
        // Runs after the removal, so the handler updates the product's reporting with its
        // processor already gone.
        getReportingHandler().updateReportingForProduct(productName);
    }
}
