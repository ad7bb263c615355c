package com.itextpdf.licensing.base.util;

import com.itextpdf.commons.actions.confirmations.ConfirmEvent;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The confirm events already reported. An event is held only while something else still refers
 * to it, so the set does not grow with every event reported.
 */
public final class ReportedEventsSet {

    private final Set<ConfirmEvent> events = Collections.newSetFromMap(new WeakHashMap<ConfirmEvent, Boolean>());

    public boolean containsEvent(ConfirmEvent event) {
        return events.contains(event);
    }

    public void putEvent(ConfirmEvent event) {
        events.add(event);
    }
}
