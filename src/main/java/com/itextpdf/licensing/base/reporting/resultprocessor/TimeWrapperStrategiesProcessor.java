package com.itextpdf.licensing.base.reporting.resultprocessor;

import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.strategy.IStrategy;
import com.itextpdf.licensing.base.strategy.StrategyFactory;
import com.itextpdf.licensing.base.strategy.TimeWrapperStrategy;

/**
 * This is concrete processor, that allows to associate {@link TimeWrapperStrategy} with event type.
 * It uses {@link Limit} value to generate default processor by it's type.
 */
public final class TimeWrapperStrategiesProcessor extends AbstractEventTypeMapperProcessor<TimeWrapperStrategy> {

    /**
     * Gets last method called time of {@link TimeWrapperStrategy} by product name and event type from the <class>Map</class>.
     *
     * @param productName of event.
     * @param eventType   of event.
     * @return last method call time, or {@link Long#MIN_VALUE} if no strategy is available
     */
    public long getLastMethodCallTime(String productName, String eventType) {
        // May create and cache a strategy from the product's default limit before reading its
        // time.
        TimeWrapperStrategy strategy = getStrategy(productName, eventType);
        if (strategy == null) {
            // Callers must test for this sentinel before doing arithmetic with it. For example,
            // 1000 - Long.MIN_VALUE overflows to a negative number.
            return Long.MIN_VALUE;
        }
        return strategy.getLastMethodCallTime();
    }

    /**
     * Produce default processor from given parameters
     * @param defaultLimit to limit usage for default processor
     * @param productName is the name of a product
     * @param eventType is the name of an event type
     * @return default processor based on limit type
     */
    @Override
    protected TimeWrapperStrategy createStrategyFromDefault(Limit defaultLimit, String productName, String eventType) {
        IStrategy strategy = StrategyFactory.createLimitUpdatingUnavailabilityStrategy(defaultLimit, productName, eventType);
        // Wrapping lets the last call time be read later. A default limit that sends no events
        // gives no strategy, so the event types that fall back to it get none either.
        return strategy == null ? null : new TimeWrapperStrategy(strategy);
    }

}
