/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

/**
 * An event of a product's work, handed to the processor registered for that product.
 */
public abstract class AbstractProductProcessITextEvent implements IEvent {
    private final String productName;
    private final String eventType;

    protected AbstractProductProcessITextEvent(String productName, String eventType) {
        this.productName = productName;
        this.eventType = eventType;
    }

    public String getProductName() {
        return productName;
    }

    public String getEventType() {
        return eventType;
    }
}
