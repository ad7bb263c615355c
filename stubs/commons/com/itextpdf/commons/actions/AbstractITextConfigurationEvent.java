/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuration event with access to the registry of product processors, keyed by product name,
 * and to the registry of internal namespaces.
 */
public abstract class AbstractITextConfigurationEvent extends AbstractConfigurationEvent {
    private static final Map<String, ITextProductEventProcessor> PROCESSORS = new ConcurrentHashMap<>();
    private static final Set<String> INTERNAL_NAMESPACES = ConcurrentHashMap.newKeySet();

    protected AbstractITextConfigurationEvent() {
    }

    /**
     * Gets a snapshot of the registered processors.
     *
     * @return unmodifiable map from product name to its processor
     */
    protected Map<String, ITextProductEventProcessor> getProcessors() {
        return Collections.unmodifiableMap(new HashMap<>(PROCESSORS));
    }

    protected ITextProductEventProcessor getActiveProcessor(String productName) {
        return findProcessor(productName);
    }

    /**
     * Registers the processor under its product name.
     *
     * @param processor processor to register
     * @return the processor it replaced, or null
     */
    protected ITextProductEventProcessor addProcessor(ITextProductEventProcessor processor) {
        return PROCESSORS.put(processor.getProductName(), processor);
    }

    protected ITextProductEventProcessor removeProcessor(String productName) {
        return PROCESSORS.remove(productName);
    }

    protected void registerInternalNamespace(String namespace) {
        INTERNAL_NAMESPACES.add(namespace);
    }

    static ITextProductEventProcessor findProcessor(String productName) {
        return productName == null ? null : PROCESSORS.get(productName);
    }
}
