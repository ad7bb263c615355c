package com.itextpdf.licensing.base.reporting.resultprocessor;

import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.strategy.IStrategy;
import com.itextpdf.licensing.base.strategy.StrategyFactory;

/**
 * This is concrete processor, that allows to associate {@link IStrategy} with event type.
 * It uses {@link Limit} value to generate default Strategy by it's type.
 * It allows to access processors via getStrategy method.
 */
public final class ExceededStrategiesProcessor extends AbstractEventTypeMapperProcessor<IStrategy> {

    /**
     * Gets the strategy by product name and event type from the <class>Map</class>.
     *
     * @param productName of event.
     * @param eventType   of event.
     * @return strategy, otherwise {@code null}
     */
    public IStrategy extractStrategy(String productName, String eventType) {
        // Public access to getStrategy, which may create and cache a strategy from the product's
        // default limit.
        return getStrategy(productName, eventType);
    }

    @Override
    protected IStrategy createStrategyFromDefault(Limit defaultLimit, String productName, String eventType) {
        // Called only when no strategy was set for the event type and the product has a default
        // limit.
        return StrategyFactory.createLimitExceededStrategy(defaultLimit, productName, eventType);
    }

}
