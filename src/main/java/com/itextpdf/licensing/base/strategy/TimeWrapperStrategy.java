package com.itextpdf.licensing.base.strategy;

import com.itextpdf.commons.utils.SystemUtil;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An {@link IStrategy} wrapper that registers the last
 * call of the {@link IStrategy#onSuccess()} or {@link IStrategy#onFailure()}
 * methods time.
 */
public final class TimeWrapperStrategy implements IStrategy {

    private final IStrategy strategy;
    /**
     * Long.MIN_VALUE means neither onSuccess nor onFailure has been called yet.
     */
    private final AtomicLong lastMethodCallTime = new AtomicLong(Long.MIN_VALUE);

    /**
     * Creates a new instance.
     *
     * @param strategy wrapped strategy.
     */
    public TimeWrapperStrategy(IStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onFailure() {
        // The time is recorded before delegating, so it is set even if the wrapped strategy
        // throws.
        lastMethodCallTime.set(SystemUtil.getRelativeTimeMillis());
        strategy.onFailure();
    }

    @Override
    public void onSuccess() {
        lastMethodCallTime.set(SystemUtil.getRelativeTimeMillis());
        strategy.onSuccess();
    }

    @Override
    public void onProcessing() {
        // Not timestamped. Only outcome calls update lastMethodCallTime.
        strategy.onProcessing();
    }

    /**
     * Returns time of the last call of {@link #onFailure()} or {@link #onSuccess()}.
     *
     * @return the last method call time.
     */
    public long getLastMethodCallTime() {
        return lastMethodCallTime.get();
    }
}
