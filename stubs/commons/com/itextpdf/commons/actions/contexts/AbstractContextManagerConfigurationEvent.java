/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions.contexts;

import com.itextpdf.commons.actions.AbstractConfigurationEvent;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configuration event with access to the registry that links code namespaces to product names.
 */
public abstract class AbstractContextManagerConfigurationEvent extends AbstractConfigurationEvent {
    private static final Map<String, Set<String>> CONTEXTS = new ConcurrentHashMap<>();

    protected AbstractContextManagerConfigurationEvent() {
    }

    protected void registerGenericContext(Collection<String> namespaces, Collection<String> products) {
        for (String namespace : namespaces) {
            CONTEXTS.computeIfAbsent(namespace, key -> ConcurrentHashMap.newKeySet()).addAll(products);
        }
    }
}
