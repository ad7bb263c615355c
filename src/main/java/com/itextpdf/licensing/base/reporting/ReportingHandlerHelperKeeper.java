/*
 * Holds the IReportingHandlerHelper that ReportingHandler reads for its reporting and limit wait
 * times. It starts as DefaultReportingHandlerHelper and can be reset to it.
 */
package com.itextpdf.licensing.base.reporting;

/**
 * Keeps the IReportingHandlerHelper in use.
 */
final class ReportingHandlerHelperKeeper {

    private static final IReportingHandlerHelper DEFAULT_HELPER = new DefaultReportingHandlerHelper();
    private static IReportingHandlerHelper helper = DEFAULT_HELPER;

    private ReportingHandlerHelperKeeper() {
    }

    @SuppressWarnings("unused")
    static void setReportingHandlerHelper(IReportingHandlerHelper reportingHandlerHelper) {
        // Only connectors created after this call use the new helper.
        helper = reportingHandlerHelper;
    }

    @SuppressWarnings("unused")
    static void restoreReportingHandlerHelper() {
        helper = DEFAULT_HELPER;
    }

    static IReportingHandlerHelper getReportingHandlerHelper() {
        return helper;
    }
}
