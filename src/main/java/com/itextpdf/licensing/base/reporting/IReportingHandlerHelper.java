package com.itextpdf.licensing.base.reporting;

/**
 * Gives the waits, in milliseconds, of the reporting handler's connections to the license server.
 * After a failure a wait grows, up to its maximum; after a success it is the initial one again.
 */
interface IReportingHandlerHelper {

    long getInitialWaitTimeForReporting();

    long getMaxWaitTimeForReporting();

    long getInitialLeftLimitsObtainingWaitTime();

    long getMaxLeftLimitsObtainingWaitTime();
}
