/*
 * Gives this package one lookup for the reporting handler, returning ReportingHandler's shared
 * instance.
 */
package com.itextpdf.licensing.base.reporting;

/**
 * Keeps the IReportingHandler in use.
 */
final class ReportingHandlerKeeper {

    private ReportingHandlerKeeper() {
    }

    static IReportingHandler getReportingHandler() {
        return ReportingHandler.getInstance();
    }
}
