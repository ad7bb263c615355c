/*
 * Reports grace as active while the current time is earlier than a fixed end timestamp, and hands
 * both wrapped strategies to AbstractGraceStrategy.
 */
package com.itextpdf.licensing.base.strategy;

import com.itextpdf.commons.utils.DateTimeUtil;

/**
 * A grace strategy based on a timestamp before which the grace strategy is applied.
 */
final class GraceBeforeTimestampStrategy extends AbstractGraceStrategy {

    /**
     * Must use the same unit as DateTimeUtil.getRelativeTime, because the current time is read and
     * compared against it on every call.
     */
    private final long endGraceTimestamp;

    public GraceBeforeTimestampStrategy(IStrategy duringGracePeriodStrategy,
            IStrategy afterGracePeriodStrategy, long endGraceTimestamp) {
        super(duringGracePeriodStrategy, afterGracePeriodStrategy);
        this.endGraceTimestamp = endGraceTimestamp;
    }

    @Override
    protected boolean isBeforeGraceStrategy() {
        long timeInSeconds = DateTimeUtil.getRelativeTime(DateTimeUtil.getCurrentTimeDate());
        // The comparison is strict, so at exactly endGraceTimestamp grace has already ended and
        // this returns false.
        return timeInSeconds < endGraceTimestamp;
    }

}
