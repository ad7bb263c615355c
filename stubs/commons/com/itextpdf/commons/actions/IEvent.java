/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

/**
 * Anything that can be sent through the {@link EventManager}.
 */
public interface IEvent {
}
