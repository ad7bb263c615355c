package com.itextpdf.licensing.base.reporting.resultprocessor;

import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.strategy.IStrategy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is abstract processor, that allows to associate {@link IStrategy} with event type.
 * @param <T> the type of strategy handled by the processor
 */
public abstract class AbstractEventTypeMapperProcessor<T extends IStrategy> implements IVolumeResultProcessor {

    /**
     * Guards only the creation of per-product maps, so two threads never install different inner
     * maps for the same product.
     */
    private final Object syncLock = new Object();
    /**
     * Outer key is the product name, inner key the event type. Inner maps are created on demand
     * and never removed; removeStrategies only clears them.
     */
    private final Map<String, Map<String, T>> strategiesMap = new ConcurrentHashMap<String, Map<String, T>>();
    private final Map<String, Limit> defaultLimits = new ConcurrentHashMap<String, Limit>();

    /**
     * Puts the strategy for the product name and event type into the <class>Map</class>.
     *
     * @param productName of event.
     * @param eventType   of event.
     * @param strategy    strategy to associate with the event type
     */
    public void putStrategy(String productName, String eventType, T strategy) {
        // Replaces any strategy already set for this product and event type.
        getStrategiesMap(productName).put(eventType, strategy);
    }

    /**
     * Puts a default Limit to produce a Strategy for a Product
     * @param productName product name to put default Limit
     * @param defaultLimit default Limit value
     */
    public void putDefaultLimit(String productName, Limit defaultLimit) {
        // Neither argument may be null, because ConcurrentHashMap rejects null keys and values.
        defaultLimits.put(productName, defaultLimit);
    }

    /**
     * Puts all event Strategies and default Limit in the strategiesMap for specific product name.
     * All previously set Strategies and default Limits on product name will be removed.
     *
     * @param productName of event
     * @param defaultLimit event default Limit
     * @param processors event processors
     */
    public void putAllStrategiesWithDefaultLimit(String productName, Limit defaultLimit, Map<String, T> processors) {
        // Removal comes first so that no earlier strategy or default limit survives. With a null
        // defaultLimit the product is left without a default. processors must not be null.
        removeStrategies(productName);
        if (defaultLimit != null) {
            putDefaultLimit(productName, defaultLimit);
        }
        getStrategiesMap(productName).putAll(processors);
    }

    /**
     * Removes the activated Strategies on specific event for product name from the <class>Map</class>.
     *
     * @param productName of event
     */
    public void removeStrategies(String productName) {
        defaultLimits.remove(productName);
        // Clearing keeps the inner map instance, so the map stays registered for the product.
        getStrategiesMap(productName).clear();
    }

    /**
     * Indicates whether neither strategies nor default limits are set.
     *
     * @return returns true if no strategies available, otherwise false
     */
    public boolean isEmpty() {
        // A product whose inner map exists but was cleared does not count as non-empty.
        if (!defaultLimits.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, Map<String, T>> entry : strategiesMap.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Indicates whether a Strategy is available for the product name and the event type,
     * either already set or created from the default Limit of the product.
     *
     * @param productName of event.
     * @param eventType   of event.
     * @return true, if a Strategy is available
     */
    public boolean isProcessable(String productName, String eventType) {
        // May create and store a strategy from the default limit as a side effect.
        return getStrategy(productName, eventType) != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(String productName, String eventType) {
        // Events with neither a set strategy nor a default limit are ignored.
        T processor = getStrategy(productName, eventType);
        if (processor != null) {
            processor.onSuccess();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(String productName, String eventType) {
        T processor = getStrategy(productName, eventType);
        if (processor != null) {
            processor.onFailure();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public  void onEventProcessing(String productName, String eventType) {
        IStrategy strategy = getStrategy(productName, eventType);
        if (strategy != null) {
            strategy.onProcessing();
        }
    }

    /**
     * Gets the strategy by product name and event type from the <class>Map</class>.
     * <p>
     * The method first tries to get the strategy by the product name and event type from the <class>Map</class>.
     * If there are no strategies associated with these parameters and a default Limit is set for the product,
     * a strategy is created from that default Limit and stored for later use.
     * Otherwise <strong>{@code null}</strong> value is returned.
     *
     * @param productName of event.
     * @param eventType   of event.
     * @return strategy from {@link Map}, otherwise {@code null}
     */
    protected T getStrategy(String productName, String eventType) {
        // productName and eventType must not be null, because both maps are ConcurrentHashMap,
        // which rejects null keys.
        T resultProcessor = getStrategiesMap(productName).get(eventType);
        // A strategy created from the default limit is cached, so later calls reuse the same
        // instance. A null result is not stored, so the factory is asked again on the next call.
        if (resultProcessor == null && defaultLimits.containsKey(productName)) {
            resultProcessor = createStrategyFromDefault(defaultLimits.get(productName), productName, eventType);
            if (resultProcessor != null) {
                putStrategy(productName, eventType, resultProcessor);
            }
        }
        return resultProcessor;
    }

    /**
     * Creates strategy from default Limit value
     * @param defaultLimit value for strategy construction
     * @param productName is the name of a product
     * @param eventType is the name of an event type
     * @return generated strategy
     */
    protected abstract T createStrategyFromDefault(Limit defaultLimit, String productName, String eventType);

    private Map<String, T> getStrategiesMap(String productName) {
        synchronized (syncLock) {
            Map<String, T> productMap = strategiesMap.get(productName);
            if (productMap == null) {
                productMap = new ConcurrentHashMap<String, T>();
                strategiesMap.put(productName, productMap);
            }
            return productMap;
        }
    }

}
