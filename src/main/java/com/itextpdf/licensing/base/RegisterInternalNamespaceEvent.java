package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.AbstractITextConfigurationEvent;

/**
 * {@link RegisterInternalNamespaceEvent} is an action for registering internal namespaces.
 */
final class RegisterInternalNamespaceEvent extends AbstractITextConfigurationEvent {

    private final String namespace;

    /**
     * Create a new {@link RegisterInternalNamespaceEvent} instance.
     *
     * @param namespace internal namespace that is required for registration
     */
    RegisterInternalNamespaceEvent(String namespace) {
        super();
        // The namespace is stored unchanged and is registered only when the event is dispatched.
        this.namespace = namespace;
    }

    @Override
    protected void doAction() {
        // Registration happens here during dispatch, not at construction.
        registerInternalNamespace(namespace);
    }
}
