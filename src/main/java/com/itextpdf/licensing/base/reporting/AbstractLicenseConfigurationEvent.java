/*
 * Base for license configuration events: the inherited action entry point runs each subclass's
 * work while holding one static lock, so two configuration changes never interleave. Subclasses
 * put their work in doSynchronizedAction and can use the shared reporting handler and a filtered
 * view of the registered processors.
 */
package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.actions.AbstractITextConfigurationEvent;
import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;
import com.itextpdf.licensing.base.actions.LicenseITextProductEventProcessor;
import com.itextpdf.licensing.base.util.CollectionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for license configuration events.
 */
public abstract class AbstractLicenseConfigurationEvent extends AbstractITextConfigurationEvent {
    /**
     * Static, so every subclass instance locks the same object rather than one lock per event.
     */
    private static final Object LOCK = new Object();

    /**
     * Creates a {@link AbstractLicenseConfigurationEvent} instance.
     */
    protected AbstractLicenseConfigurationEvent() {
    }

    @Override
    protected final void doAction() {
        // all license configuration events run one at a time
        synchronized (LOCK) {
            doSynchronizedAction();
        }
    }

    protected abstract void doSynchronizedAction();

    protected IReportingHandler getReportingHandler() {
        return ReportingHandlerKeeper.getReportingHandler();
    }

    /**
     * Gets only the license-aware product event processors.
     *
     * @return unmodifiable map of the license processors
     */
    protected Map<String, LicenseITextProductEventProcessor> getLicenseProcessors() {
        // Only LicenseITextProductEventProcessor instances are copied, under their original keys;
        // other processors are dropped, and if none match the result is empty.
        Map<String, ITextProductEventProcessor> productProcessors = getProcessors();
        Map<String, LicenseITextProductEventProcessor> processors = new HashMap<>();
        for (Map.Entry<String, ITextProductEventProcessor> processorEntry : productProcessors.entrySet()) {
            if (processorEntry.getValue() instanceof LicenseITextProductEventProcessor) {
                processors.put(processorEntry.getKey(), (LicenseITextProductEventProcessor) processorEntry.getValue());
            }
        }
        return CollectionUtil.unmodifiableMap(processors);
    }
}
