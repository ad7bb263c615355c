package com.itextpdf.licensing.base.reporting;

/**
 * Default {@link IReportingHandlerHelper}: usage is sent every minute and remaining limits are asked
 * for every five minutes, and after failures both wait up to an hour.
 */
final class DefaultReportingHandlerHelper implements IReportingHandlerHelper {

    private static final long MINUTE = 60 * 1000;

    @Override
    public long getInitialWaitTimeForReporting() {
        return MINUTE;
    }

    @Override
    public long getMaxWaitTimeForReporting() {
        return 60 * MINUTE;
    }

    @Override
    public long getInitialLeftLimitsObtainingWaitTime() {
        return 5 * MINUTE;
    }

    @Override
    public long getMaxLeftLimitsObtainingWaitTime() {
        return 60 * MINUTE;
    }
}
