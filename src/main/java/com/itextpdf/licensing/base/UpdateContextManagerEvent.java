package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.contexts.AbstractContextManagerConfigurationEvent;

import java.util.Collection;

/**
 * This class is used to update ContextManager with private libraries dependent contexts.
 * It's designed for internal usage only.
 */
final class UpdateContextManagerEvent extends AbstractContextManagerConfigurationEvent{

    private final Collection<String> namespaces;

    private final Collection<String> productNames;

    /**
     * Creates a wrapper with the given {@code namespaces} and {@code productNames}
     *
     * @param namespaces   namespaces to be registered
     * @param productNames product names to be linked to a context
     */
    UpdateContextManagerEvent(Collection<String> namespaces, Collection<String> productNames) {
        super();
        // Both collections are kept by reference.
        this.namespaces = namespaces;
        this.productNames = productNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doAction() {
        // Registration is deferred until the event manager dispatches this event, as
        // ProductManager does for each context.
        registerGenericContext(namespaces, productNames);
    }
}
