/*
 * Uses the first delegate while less than gracePeriod milliseconds have passed since the last
 * success, and the second delegate after that.
 */
package com.itextpdf.licensing.base.strategy;

import com.itextpdf.commons.utils.SystemUtil;

import java.util.concurrent.atomic.AtomicLong;

final class GraceFromLastSuccessStrategy extends AbstractGraceStrategy {
    private final AtomicLong lastSuccessTime;
    private final long gracePeriod;

    public GraceFromLastSuccessStrategy(
            IStrategy duringGracePeriodStrategy, IStrategy afterGracePeriodStrategy, long gracePeriod) {
        super(duringGracePeriodStrategy, afterGracePeriodStrategy);
        this.gracePeriod = gracePeriod;
        // Construction counts as a success, so a new instance starts inside its grace period.
        this.lastSuccessTime = new AtomicLong(SystemUtil.getRelativeTimeMillis());
    }

    @Override
    public void onSuccess() {
        lastSuccessTime.set(SystemUtil.getRelativeTimeMillis());
        super.onSuccess();
    }

    @Override
    protected boolean isBeforeGraceStrategy() {
        // With gracePeriod 1000 and a last success at 5000, time 5999 gives 999, which is before;
        // time 6000 gives 1000, which is after.
        return SystemUtil.getRelativeTimeMillis() - lastSuccessTime.get() < gracePeriod;
    }
}
