package com.itextpdf.licensing.base.reporting.resultprocessor;

import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.strategy.IStrategy;
import com.itextpdf.licensing.base.strategy.StrategyFactory;

/**
 * This is concrete processor, that allows to associate {@link IStrategy} with event type.
 * It uses {@link Limit} value to generate default Strategy by it's type.
 */
public final class EventTypeMapperProcessor extends AbstractEventTypeMapperProcessor<IStrategy> {

    /**
     * Produce default processor from given parameters
     * @param defaultLimit to limit usage for default processor
     * @param productName is the name of a product
     * @param eventType is the name of an event type
     * @return default processor based on limit type
     */
    @Override
    protected IStrategy createStrategyFromDefault(Limit defaultLimit, String productName, String eventType) {
        // Used only for event types of a product that has a default limit but no explicit
        // strategy. The base class caches the result unless it is null.
        return StrategyFactory.createEventReportingUnavailabilityStrategy(defaultLimit, productName, eventType);
    }
}
