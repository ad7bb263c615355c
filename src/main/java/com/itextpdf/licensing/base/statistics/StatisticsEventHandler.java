/*
 * Turns statistics events into records and writes them either to local report files or to a remote
 * stream. The configured reporting type picks the destination on each write. One shared instance
 * is registered with the event manager. onEvent filters the events, checks the product's
 * statistics setting, builds an ordered record and calls write. write is synchronized, so the
 * lazily made remote sender is created once and writes don't interleave. An update event marked as
 * unload unregisters the handler.
 */
package com.itextpdf.licensing.base.statistics;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.actions.IEvent;
import com.itextpdf.commons.actions.IEventHandler;
import com.itextpdf.commons.actions.data.ProductData;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.actions.StatisticsHandlerUpdateEvent;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;
import com.itextpdf.licensing.base.reporting.AwsResourcesCreator;
import com.itextpdf.licensing.base.reporting.LicenseKeyReportingConfigurer;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataAggregator;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.remote.kinesis.KinesisDataSender;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a record for each statistics event of a product whose statistics are enabled, to the
 * destination of the configured reporting type.
 */
public final class StatisticsEventHandler implements IEventHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(StatisticsEventHandler.class);

    private static final StatisticsEventHandler INSTANCE = new StatisticsEventHandler();

    /**
     * Record size limit given to the sender: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int AWS_RECORD_MAX_SIZE = 1024 * 1024;
    private static final String AWS_KINESIS_STREAM_NAME = "Statistics";

    /**
     * Made on the first remote write and then kept. It stays null while creation fails for a
     * missing class, so the next remote write tries again.
     */
    private KinesisDataSender remoteSender;

    private StatisticsEventHandler() {
    }

    /**
     * Registers the handler with the event manager; it is never registered twice.
     */
    public static void register() {
        EventManager.getInstance().register(INSTANCE);
    }

    /**
     * A failure to write is logged, and the caller goes on.
     */
    @Override
    public void onEvent(IEvent event) {
        if (event instanceof StatisticsHandlerUpdateEvent) {
            if (((StatisticsHandlerUpdateEvent) event).isUnloadStatisticHandlerEvent()) {
                EventManager.getInstance().unregister(this);
            }
            return;
        }
        ProductData productData;
        if (event instanceof ProductVersionStatisticsEvent) {
            productData = ((ProductVersionStatisticsEvent) event).getProductData();
        } else if (event instanceof LicensingUsageStatisticsEvent) {
            productData = ((LicensingUsageStatisticsEvent) event).getProductData();
        } else {
            return;
        }
        if (!LicenseKeyReportingConfigurer.isStatisticsEnabledForProduct(productData.getProductName())) {
            return;
        }
        // LinkedHashMap keeps the keys in the order productName, version, time, licenses in the
        // written record.
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("productName", productData.getProductName());
        record.put("version", productData.getVersion());
        record.put("time", VolumeDataAggregator.getCurrentTimeForSendUsage());
        // Only licensing usage events get the license list, with one product and license type
        // entry per loaded license file. With no files it is an empty list.
        if (event instanceof LicensingUsageStatisticsEvent) {
            List<Map<String, Object>> licenses = new ArrayList<>();
            for (LicenseFile licenseFile : LicenseFileService.getLicenseFiles()) {
                Map<String, Object> license = new LinkedHashMap<>();
                license.put("product", licenseFile.getProduct());
                license.put("licenseType", licenseFile.getLicenseType());
                licenses.add(license);
            }
            record.put("licenses", licenses);
        }
        // A false result and an exception both end in a warning only, so a failed write never
        // reaches whoever fired the event.
        try {
            if (!write(record)) {
                LOGGER.warn("Statistics were not sent.");
            }
        } catch (Exception e) {
            LOGGER.warn(MessageFormatUtil.format("Statistics were not sent. Exception message: {0}.", e.getMessage()));
        }
    }

    private synchronized boolean write(Map<String, Object> record) {
        // The type is read on every write, so a configuration change applies from the next event.
        // Any type other than local goes to the remote stream.
        if (LicenseKeyReportingConfigurer.getReportingType() == ReportingType.local) {
            // getInstance re-reads the directory configuration and throws when none is valid.
            // onEvent's catch logs that exception.
            LocalFileStatisticsServer server = LocalFileStatisticsServer.getInstance();
            LOGGER.info(LicenseKeyLogMessageConstant.LOCAL_FILE_STATISTICS_SERVER_OBTAINED);
            return server.writeData(Collections.singletonList(record));
        }
        try {
            if (remoteSender == null) {
                remoteSender = AwsResourcesCreator.createKinesisDataSender(AWS_RECORD_MAX_SIZE, AWS_KINESIS_STREAM_NAME);
            }
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            LOGGER.warn(LicenseKeyLogMessageConstant.AWS_STATISTICS_SERVER_MISSING_REMOTE_MODULE);
            return false;
        }
        LOGGER.info(LicenseKeyLogMessageConstant.AWS_STATISTICS_SERVER_OBTAINED);
        // The record is wrapped in a one-element list, as for the local server. A null
        // serialization counts as a failed write.
        String recordStr = JsonMapperUtil.serializeToMinimalString(Collections.singletonList(record));
        return recordStr != null && remoteSender.sendRecord(recordStr.getBytes(StandardCharsets.UTF_8));
    }
}
