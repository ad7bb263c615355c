package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.confirmations.ConfirmEvent;
import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.reporting.IReportingHandler;

/**
 * The processor of a licensed product's events: it holds the product's license file and hands its
 * events to the reporting handler.
 */
public final class LicenseITextProductEventProcessor implements ITextProductEventProcessor {

    private final LicenseFile licenseFile;
    private final IReportingHandler reportingHandler;

    LicenseITextProductEventProcessor(LicenseFile licenseFile, IReportingHandler reportingHandler) {
        this.licenseFile = licenseFile;
        this.reportingHandler = reportingHandler;
    }

    /**
     * A confirm event is reported; any other event is checked against the license's limits, which
     * throws when the event is not allowed.
     */
    @Override
    public void processEvent(AbstractProductProcessITextEvent event) {
        if (event instanceof ConfirmEvent) {
            reportingHandler.reportEvent((ConfirmEvent) event);
        } else {
            reportingHandler.checkEvent(this, event.getEventType());
        }
    }

    @Override
    public String getProductName() {
        return licenseFile.getProduct();
    }

    public LicenseFile getLicenseFile() {
        return licenseFile;
    }

    /**
     * Loads an up-to-date license file for the product, when the license files cache has one.
     */
    public void tryToUpdateCurrentLicense() {
        LicenseFileService.tryToLoadUpToDateLicenseFile(licenseFile);
    }
}
