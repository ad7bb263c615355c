package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.reporting.AbstractLicenseConfigurationEvent;
import com.itextpdf.licensing.base.statistics.StatisticsEventHandler;

/**
 * Represents an event for handling licenses for some products statistics.
 */
public final class StatisticsHandlerUpdateEvent extends AbstractLicenseConfigurationEvent {
    /**
     * True for a load event, false for an unload event.
     */
    private final boolean isLoadEvent;

    /**
     * Creates new {@link StatisticsHandlerUpdateEvent} instance.
     *
     * @param isLoadEvent is a boolean stating if this event is a load event or an unload event.
     */
    public StatisticsHandlerUpdateEvent(boolean isLoadEvent) {
        this.isLoadEvent = isLoadEvent;
    }

    @Override
    protected void doSynchronizedAction() {
        // The statistics handler is registered only for a load event and only while no license
        // files are loaded. An unload event does nothing here.
        if (isLoadEvent && LicenseFileService.getLicenseFiles().isEmpty()) {
            StatisticsEventHandler.register();
        }
    }

    /**
     * Checks whether this event is an unloading statistic event.
     * @return true if this event is an unloading statistic event, otherwise false.
     */
    public boolean isUnloadStatisticHandlerEvent() {
        // A load event is never treated as an unloading one, whatever processors are registered.
        if (isLoadEvent) {
            return false;
        }
        // unloading applies only when no license processor is registered
        return !getProcessors().values().stream().anyMatch(p -> p instanceof LicenseITextProductEventProcessor);
    }
}
