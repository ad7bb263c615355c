/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Entry point of all events: runs configuration events, hands product events to their product's
 * processor and every event to the registered handlers.
 */
public final class EventManager {
    private static final EventManager INSTANCE = new EventManager();

    private final Set<IEventHandler> handlers = new CopyOnWriteArraySet<>();

    private EventManager() {
    }

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(IEvent event) {
        if (event instanceof AbstractConfigurationEvent) {
            ((AbstractConfigurationEvent) event).doAction();
        } else if (event instanceof AbstractProductProcessITextEvent) {
            AbstractProductProcessITextEvent productEvent = (AbstractProductProcessITextEvent) event;
            ITextProductEventProcessor processor =
                    AbstractITextConfigurationEvent.findProcessor(productEvent.getProductName());
            if (processor != null) {
                processor.processEvent(productEvent);
            }
        }
        for (IEventHandler handler : handlers) {
            handler.onEvent(event);
        }
    }

    /**
     * Registers the handler; a handler already registered is kept once.
     *
     * @param handler handler to receive every event
     */
    public void register(IEventHandler handler) {
        handlers.add(handler);
    }

    public boolean unregister(IEventHandler handler) {
        return handlers.remove(handler);
    }
}
