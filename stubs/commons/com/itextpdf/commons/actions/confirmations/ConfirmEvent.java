/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions.confirmations;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;

/**
 * Confirms that a product event really took place, so it may be reported.
 */
public class ConfirmEvent extends AbstractProductProcessITextEvent {
    private final AbstractProductProcessITextEvent confirmedEvent;

    public ConfirmEvent(AbstractProductProcessITextEvent confirmedEvent) {
        super(confirmedEvent.getProductName(), confirmedEvent.getEventType());
        this.confirmedEvent = confirmedEvent;
    }

    public AbstractProductProcessITextEvent getConfirmedEvent() {
        return confirmedEvent;
    }
}
