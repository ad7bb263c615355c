/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions.processors;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;

/**
 * Handles the events of one product.
 */
public interface ITextProductEventProcessor {
    void processEvent(AbstractProductProcessITextEvent event);

    String getProductName();
}
