package com.itextpdf.licensing.base.statistics;

import com.itextpdf.licensing.base.reporting.AbstractLocalFileServer;

import java.util.Map;

/**
 * Writes statistics records to their own sequence of report files in the local reporting
 * directory.
 */
final class LocalFileStatisticsServer extends AbstractLocalFileServer<Map<String, Object>> {

    static final String DISCLAIMER = "Please note that the statistics collected by this library are in human-readable "
            + "form and available for inspection right in this file. They name the products in use, their "
            + "versions and the types of the loaded licenses. Please refer to the SLA at https://vendor.example/legal";
    static final String REPORT_FILE_PREFIX = "statistics_data_";
    static final String REPORT_FILE_EXTENSION = "ulsd";

    private static LocalFileStatisticsServer instance;

    private LocalFileStatisticsServer() {
    }

    /**
     * An existing instance re-reads its configuration, so a changed directory is followed.
     *
     * @throws com.itextpdf.licensing.base.exceptions.LicenseKeyException when no valid local
     * reporting directory is configured
     */
    static synchronized LocalFileStatisticsServer getInstance() {
        if (instance == null) {
            instance = new LocalFileStatisticsServer();
        } else {
            instance.updateConfig();
        }
        return instance;
    }

    @Override
    protected String getDisclaimer() {
        return DISCLAIMER;
    }

    @Override
    protected String getReportFilePrefix() {
        return REPORT_FILE_PREFIX;
    }

    @Override
    protected String getReportFileExtension() {
        return REPORT_FILE_EXTENSION;
    }

    @Override
    protected Map<String, Object> calculateSequenceData() {
        return null;
    }
}
