/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

/**
 * Receives every event sent through the {@link EventManager} once registered with it.
 */
public interface IEventHandler {
    void onEvent(IEvent event);
}
