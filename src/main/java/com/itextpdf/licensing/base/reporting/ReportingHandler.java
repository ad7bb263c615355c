/*
 * Keeps a single shared handler that turns each product's license file into per-event-type
 * strategies and manages one ServerConnector, which pairs a volume data handler with a limit
 * manager. updateReportingForProduct installs or unloads a product's strategies. reportEvent
 * forwards each confirmed event to the connector at most once. checkEvent asks the connector
 * whether limit remains and then runs the exceeded strategy's callbacks. Shared state changes
 * under syncLock, and the connector is torn down once neither the reporting nor the limit
 * processor holds any strategies.
 */
package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.confirmations.ConfirmEvent;
import com.itextpdf.commons.utils.MapUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.actions.LicenseITextProductEventProcessor;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.reporting.resultprocessor.EventTypeMapperProcessor;
import com.itextpdf.licensing.base.reporting.resultprocessor.ExceededStrategiesProcessor;
import com.itextpdf.licensing.base.reporting.resultprocessor.TimeWrapperStrategiesProcessor;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataCacheComparatorBased;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataFactory;
import com.itextpdf.licensing.base.reporting.volume.VolumeEventDataHandler;
import com.itextpdf.licensing.base.reporting.volume.VolumeEventDataHandlerUtil;
import com.itextpdf.licensing.base.strategy.IStrategy;
import com.itextpdf.licensing.base.strategy.StrategyFactory;
import com.itextpdf.licensing.base.strategy.TimeWrapperStrategy;
import com.itextpdf.licensing.base.util.ReportedEventsSet;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default IReportingHandler implementation.
 */
final class ReportingHandler implements IReportingHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReportingHandler.class);

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static final ReportingHandler INSTANCE = new ReportingHandler();

    /**
     * Holds per product and event type the strategies whose onSuccess, onFailure and onProcessing
     * checkEvent runs.
     */
    private final ExceededStrategiesProcessor exceededProcessor = new ExceededStrategiesProcessor();
    /**
     * This processor is handed to every VolumeEventDataHandler and the limit processor to every
     * LimitManager built in createRemoteHandlers, so replacing the connector keeps the same
     * strategy stores.
     */
    private final EventTypeMapperProcessor reportingProcessor = new EventTypeMapperProcessor();
    private final TimeWrapperStrategiesProcessor limitProcessor = new TimeWrapperStrategiesProcessor();
    /**
     * Records ConfirmEvents already registered so that reportEvent passes each one to the
     * connector only once.
     */
    private final ReportedEventsSet reportedEvents = new ReportedEventsSet();

    /**
     * Guards the three processors, reportedEvents and serverConnector.
     */
    private final Object syncLock = new Object();

    /**
     * Null while nothing is registered; initializeRemoteHandlers creates it on demand and
     * cleanupIfNothingRegisteredLeft sets it back to null.
     */
    private ServerConnector serverConnector;

    private ReportingHandler() {
        //singleton
    }

    static ReportingHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void updateReportingForProduct(String productName) {
        LicenseFile licenseFile = LicenseFileService.getLicenseFileForProduct(productName);
        // With no license file for the product, any strategies it registered earlier are dropped.
        if (licenseFile == null) {
            unloadLicenseFileForProduct(productName);
            return;
        }

        Map<String, IStrategy> tempUnavailabilityReporting = new HashMap<String, IStrategy>();
        Map<String, TimeWrapperStrategy> tempUnavailabilityLimit = new HashMap<String, TimeWrapperStrategy>();
        Map<String, IStrategy> tempExceeded = new HashMap<String, IStrategy>();

        final String product = licenseFile.getProduct();
        Limit defaultLimit = null;
        boolean hasDefaultUnavailabilityStrategy = false;
        for (Map.Entry<String, Limit> entry : licenseFile.getLimits().entrySet()) {
            Limit limit = entry.getValue();
            final String eventType =  entry.getKey();

            final IStrategy exceededStrategy = StrategyFactory.createLimitExceededStrategy(limit, product, eventType);
            final IStrategy unavailabilityStrategyReporting = StrategyFactory.createEventReportingUnavailabilityStrategy(limit, product, eventType);
            final IStrategy limitUpdatingStrategy = StrategyFactory.createLimitUpdatingUnavailabilityStrategy(limit, product, eventType);
            final TimeWrapperStrategy unavailabilityStrategyLimit =
                    limitUpdatingStrategy == null ? null : new TimeWrapperStrategy(limitUpdatingStrategy);

            // A "default" limit is kept aside as the fallback and its strategies are not stored
            // per type; for other types only non-null strategies enter the maps.
            if ("default".equals(eventType)) {
                defaultLimit = limit;
                hasDefaultUnavailabilityStrategy = defaultLimit != null && Boolean.TRUE.equals(defaultLimit.getSendEvents());
            } else {
                MapUtil.putIfNotNull(tempExceeded,eventType, exceededStrategy);
                MapUtil.putIfNotNull(tempUnavailabilityReporting,eventType, unavailabilityStrategyReporting);
                MapUtil.putIfNotNull(tempUnavailabilityLimit, eventType, unavailabilityStrategyLimit);
            }
        }

        // Installs the strategies only when some type gave a reporting strategy and some type gave
        // a limit strategy, or when the default limit sends events. For example, a file holding
        // only a "default" limit with sendEvents false leaves both maps empty and the flag false,
        // so the product is unloaded.
        if ((!tempUnavailabilityReporting.isEmpty() && !tempUnavailabilityLimit.isEmpty()) || hasDefaultUnavailabilityStrategy) {
            synchronizedFieldsUpdate(licenseFile, tempUnavailabilityReporting, defaultLimit, tempUnavailabilityLimit, tempExceeded);
        } else {
            unloadLicenseFileForProduct(productName);
        }
    }

    @Override
    public void updateReportingConfig() {
        if (serverConnector == null) {
            return;
        }
        synchronized (syncLock) {
            // Builds a fresh connector with the currently configured license server and helper
            // timings; the old connector is flushed and disabled in updateRemoteHandlers.
            ServerConnector newHandlers = createRemoteHandlers();
            updateRemoteHandlers(newHandlers);
        }
    }

    @Override
    public void reportEvent(ConfirmEvent event) {
        synchronized (syncLock) {
            AbstractProductProcessITextEvent confirmedEvent = event.getConfirmedEvent();
            // An event is registered only if it is unseen and its own limit, or the default limit,
            // has sendEvents true. It is marked as seen only after register returns, so if
            // register throws the event can be offered again.
            if (!this.reportedEvents.containsEvent(event)
                    && isReportableEvent(confirmedEvent.getProductName(), confirmedEvent.getEventType())) {
                this.serverConnector.register(confirmedEvent);
                this.reportedEvents.putEvent(event);
            }
        }
    }

    @Override
    public void checkEvent(LicenseITextProductEventProcessor currentProcessor, String eventType) {
        IStrategy strategy;
        boolean hasLeftLimit;
        synchronized (syncLock) {
            String productName = currentProcessor.getProductName();
            LicenseFile licenseFile = LicenseFileService.getLicenseFileForProduct(productName);
            if (licenseFile == null) {
                return;
            }
            // Throws LicenseKeyException for forbidden or missing limits. An unlimited limit, or
            // checkLimits false, skips all further work.
            if (isEventLimitCheckRedundant(licenseFile, eventType)) {
                return;
            }
            if (serverConnector == null) {
                return;
            }

            // The volume handler is told about every checked event, even when no exceeded strategy
            // exists for it.
            serverConnector.checkEvent(productName, eventType);

            strategy = exceededProcessor.extractStrategy(productName, eventType);
            if (strategy == null) {
                return;
            }

            // Both the strategy and the limit answer are captured while the lock is held; the
            // callbacks below use only these locals.
            hasLeftLimit = serverConnector.hasLeftLimit(licenseFile, eventType);
        }

        // Strategies are run outside of the lock
        if (hasLeftLimit) {
            strategy.onSuccess();
        } else {
            //Try to update license file.
            currentProcessor.tryToUpdateCurrentLicense();
            strategy.onFailure();
        }

        //should occur after onSuccess and onFailure in any case
        strategy.onProcessing();

    }

    @Override
    public  Map<String, Long> getRemainingEvents(LicenseFile licenseFile) {
        // Returns a new empty map, never null, when no connector exists yet.
        LimitManager limitManager = serverConnector == null ? null : serverConnector.getLimitManager();
        if (limitManager == null) {
            return new HashMap<String, Long>();
        }
        return limitManager.getRemainingEvents(licenseFile);
    }

    /**
     * Clears the product from all three processors; the connector survives while another product
     * still has reporting or limit strategies.
     */
    private void unloadLicenseFileForProduct(String productName) {
        synchronized (syncLock) {
            reportingProcessor.removeStrategies(productName);
            limitProcessor.removeStrategies(productName);
            exceededProcessor.removeStrategies(productName);
            cleanupIfNothingRegisteredLeft();
        }
    }

    private void cleanupIfNothingRegisteredLeft() {
        // Destroy handlers once no reporting or limit strategies are registered
        if (reportingProcessor.isEmpty() && limitProcessor.isEmpty()) {
            ServerConnector toDestroy = serverConnector;
            serverConnector = null;
            destroyRemoteHandlers(toDestroy);
            // Clears the reporting data that synchronizedFieldsUpdate set from the license file.
            LicenseKeyReportingConfigurer.updateLicenseData(null);
        }
    }

    private boolean isReportableEvent(String productName, String eventType) {
        LicenseFile licenseFile = LicenseFileService.getLicenseFileForProduct(productName);
        if (licenseFile == null) {
            return false;
        }
        Limit limit = getLimitFromLicenseFile(licenseFile, eventType);
        boolean isReportableEvent = limit != null && Boolean.TRUE.equals(limit.getSendEvents());
        // A limit that asks for events but has no reporting strategy for the pair, or has no
        // connector, is logged and treated as not reportable, so reportEvent never calls register
        // on a null connector.
        if (isReportableEvent &&
                (!reportingProcessor.isProcessable(productName, eventType) || this.serverConnector == null)
                ) {
            LOGGER.error("Missing entities to report the specified event");
            return false;
        }
        return isReportableEvent;
    }

    private void synchronizedFieldsUpdate(LicenseFile licenseFile, Map<String, IStrategy> tempUnavailabilityReport, Limit defaultLimit, Map<String, TimeWrapperStrategy> tempUnavailabilityLimit, Map<String, IStrategy>tempExceeded) {
        synchronized (syncLock) {
            // Reporting data is set before the connector is created. The exceeded strategies go in
            // first, while the reporting and limit strategies are added only after
            // forceUpdateRemainingEvents returns.
            LicenseKeyReportingConfigurer.updateLicenseData(licenseFile.getEventReporting());
            try {
                String productName = licenseFile.getProduct();
                exceededProcessor.putAllStrategiesWithDefaultLimit(productName,defaultLimit, tempExceeded);
                initializeRemoteHandlers();
                serverConnector.forceUpdateRemainingEvents();
                reportingProcessor.putAllStrategiesWithDefaultLimit(productName, defaultLimit, tempUnavailabilityReport);
                limitProcessor.putAllStrategiesWithDefaultLimit(productName, defaultLimit, tempUnavailabilityLimit);
            } catch (Exception e) {
                cleanupIfNothingRegisteredLeft();
                throw e;
            }
        }
    }

    private void initializeRemoteHandlers() {
        // Reuses the existing connector; only the first registering product creates one.
        if (serverConnector == null) {
            ServerConnector handlers = createRemoteHandlers();
            updateRemoteHandlers(handlers);
        }
    }

    private void updateRemoteHandlers(ServerConnector newHandlers) {
        if (newHandlers == null) {
            return;
        }
        ServerConnector toDestroy = this.serverConnector;

        // The new handler gets its shutdown hook and timed processing before it is published. The
        // old one is destroyed only after the swap.
        VolumeEventDataHandlerUtil.registerProcessAllShutdownHook(newHandlers.getVolumeDataHandler());
        VolumeEventDataHandlerUtil.registerTimedProcessing(newHandlers.getVolumeDataHandler());
        this.serverConnector = newHandlers;
        destroyRemoteHandlers(toDestroy);
    }

    private void destroyRemoteHandlers(ServerConnector toDestroy) {
        if (toDestroy != null ) {
            // Hooks and the timer are disabled first, so tryProcessRest performs the final flush
            // of the handler's pending data.
            VolumeEventDataHandlerUtil.disableShutdownHooks(toDestroy.getVolumeDataHandler());
            VolumeEventDataHandlerUtil.disableTimedProcessing(toDestroy.getVolumeDataHandler());
            toDestroy.getVolumeDataHandler().tryProcessRest();
        }
    }

    private ServerConnector createRemoteHandlers() {
        // Cached volume data is ordered by BiggerCountComparator.
        VolumeDataCacheComparatorBased cache = new VolumeDataCacheComparatorBased(new VolumeEventDataHandlerUtil.BiggerCountComparator());
        // Server and helper timings are read on every call, so a helper set in
        // ReportingHandlerHelperKeeper affects only connectors created afterwards.
        ILicenseServer server = LicenseServerFactoryKeeper.getLicenseServerFactory().obtainConfiguredLicenseServer();
        VolumeDataFactory factory = new VolumeDataFactory();
        IReportingHandlerHelper reportingHandlerHelper = ReportingHandlerHelperKeeper.getReportingHandlerHelper();

        VolumeEventDataHandler volumeDataHandler = new VolumeEventDataHandler(
                cache,
                factory,
                reportingHandlerHelper.getInitialWaitTimeForReporting(),
                reportingHandlerHelper.getMaxWaitTimeForReporting(),
                server,
                reportingProcessor
        );

        // The limit manager shares the same server and also receives the volume handler built
        // above.
        LimitManager limitManager = new LimitManager(
                server,
                volumeDataHandler,
                reportingHandlerHelper.getInitialLeftLimitsObtainingWaitTime(),
                reportingHandlerHelper.getMaxLeftLimitsObtainingWaitTime(),
                limitProcessor
                );
        return new ServerConnector(volumeDataHandler, limitManager);
    }

    private static boolean isEventLimitCheckRedundant(LicenseFile licenseFile, String eventType) {
        Limit limit = getLimitFromLicenseFile(licenseFile, eventType);
        // Example: with limits holding only "default" as forbidden, any event type throws. With
        // "default" unlimited, the method returns true.
        if (limit == null || LimitType.forbidden == limit.getLimitType()) {
            throw new LicenseKeyException(MessageFormatUtil.format("Event with type \"{0}\" for product \"{1}\" is forbidden.", eventType, licenseFile.getProduct()));
        }
        return LimitType.unlimited == limit.getLimitType() || Boolean.FALSE.equals(limit.getCheckLimits());
    }

    private static Limit getLimitFromLicenseFile(LicenseFile licenseFile, String eventType) {
        if (licenseFile == null || licenseFile.getLimits() == null) {
            return null;
        }
        // Falls back to "default" when the type has no entry. For example, limits {"default": L}
        // with eventType "x" yield L, and with neither entry the result is null.
        Limit limit = licenseFile.getLimits().get(eventType);
        if (limit == null) {
            limit = licenseFile.getLimits().get("default");
        }
        return limit;
    }

    /**
     * Fixed pairing of one volume handler and one limit manager; its methods only delegate to
     * them.
     */
    private static class ServerConnector {

        private final VolumeEventDataHandler volumeDataHandler;
        private final LimitManager limitManager;

        ServerConnector(VolumeEventDataHandler volumeDataHandler, LimitManager limitManager) {
            this.volumeDataHandler = volumeDataHandler;
            this.limitManager = limitManager;
        }

        VolumeEventDataHandler getVolumeDataHandler() {
            return volumeDataHandler;
        }

        LimitManager getLimitManager() {
            return limitManager;
        }

        void register(AbstractProductProcessITextEvent event) {
            volumeDataHandler.register(event);
        }

        void checkEvent(String productName, String eventType) {
            volumeDataHandler.checkEvent(productName, eventType);
        }

        boolean hasLeftLimit(LicenseFile licenseFile, String eventType) {
            return limitManager.hasLeftLimit(licenseFile, eventType);
        }

        void forceUpdateRemainingEvents() {
            limitManager.forceUpdateRemainingEvents();
        }

    }
}
