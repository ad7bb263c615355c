package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.actions.confirmations.ConfirmEvent;
import com.itextpdf.licensing.base.actions.LicenseITextProductEventProcessor;
import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.Map;

/**
 * Reports the events of the licensed products and checks them against the licenses' limits.
 */
public interface IReportingHandler {

    /**
     * Sets up, or removes, the reporting of a product from its currently loaded license file.
     *
     * @param productName name of the product
     */
    void updateReportingForProduct(String productName);

    /**
     * Applies a changed reporting configuration, see {@link LicenseKeyReportingConfigurer}.
     */
    void updateReportingConfig();

    /**
     * Reports a confirmed event once.
     *
     * @param event the confirm event
     */
    void reportEvent(ConfirmEvent event);

    /**
     * Checks an event of a product against its license's limits.
     *
     * @param currentProcessor processor of the product
     * @param eventType        type of the event
     */
    void checkEvent(LicenseITextProductEventProcessor currentProcessor, String eventType);

    /**
     * Gets the remaining events of a license file.
     *
     * @param licenseFile the license file
     * @return map from event type to the events that remain
     */
    Map<String, Long> getRemainingEvents(LicenseFile licenseFile);
}
