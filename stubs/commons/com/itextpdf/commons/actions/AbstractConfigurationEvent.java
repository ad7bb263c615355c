/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

/**
 * Base of the events that change the configuration: the event manager runs their action.
 */
public abstract class AbstractConfigurationEvent implements IEvent {
    protected AbstractConfigurationEvent() {
    }

    /**
     * The configuration change itself, run by {@link EventManager#onEvent(IEvent)}.
     */
    protected abstract void doAction();
}
