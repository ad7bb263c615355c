package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.Map;

/**
 * Gives the remaining events of the loaded licenses.
 */
public final class LimitsService {

    private LimitsService() {
    }

    /**
     * Gets the remaining events of a license file from the reporting handler.
     *
     * @param licenseFile the license file
     * @return map from event type to the events that remain; empty while no limit is reported
     */
    public static Map<String, Long> getRemainingEventsLimit(LicenseFile licenseFile) {
        return ReportingHandlerKeeper.getReportingHandler().getRemainingEvents(licenseFile);
    }
}
