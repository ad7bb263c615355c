package com.itextpdf.licensing.base.info;

import com.itextpdf.licensing.base.licensefile.Limit;

import java.util.Map;

/**
 * The limits of a loaded license by event type, and the events that remain of them.
 */
public final class EventsLimitInfo {
    private final Map<String, Limit> limits;
    private final Map<String, Long> remainingEvents;

    public EventsLimitInfo(Map<String, Limit> limits, Map<String, Long> remainingEvents) {
        this.limits = limits;
        this.remainingEvents = remainingEvents;
    }

    /**
     * Gets the limits, with their limit type and initial limit.
     *
     * @return unmodifiable map from event type, or "default", to its limit
     */
    public Map<String, Limit> getLimits() {
        return limits;
    }

    /**
     * Gets the remaining events; an event type the license server gave no count for is absent.
     *
     * @return unmodifiable map from event type to the events that remain
     */
    public Map<String, Long> getRemainingEvents() {
        return remainingEvents;
    }
}
