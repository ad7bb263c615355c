/*
 * Holds what is known of one loaded license: product, expiration date, type, and event limits with
 * what remains of them.
 */
package com.itextpdf.licensing.base.info;

import java.util.Date;

/**
 * Information about a loaded license.
 */
public final class LicenseInfo {
    private final String product;
    private final Date expirationDate;
    private final LicenceTypeInfo type;
    private final EventsLimitInfo eventsLimitInfo;

    /**
     * Keeps the given Date and EventsLimitInfo as they are, so a caller that changes that Date
     * changes this info too.
     */
    public LicenseInfo(String product, Date expirationDate, LicenceTypeInfo type, EventsLimitInfo eventsLimitInfo) {
        this.product = product;
        this.expirationDate = expirationDate;
        this.type = type;
        this.eventsLimitInfo = eventsLimitInfo;
    }

    public String getProduct() {
        return product;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public LicenceTypeInfo getType() {
        return type;
    }

    public EventsLimitInfo getEventsLimitInfo() {
        return eventsLimitInfo;
    }
}
