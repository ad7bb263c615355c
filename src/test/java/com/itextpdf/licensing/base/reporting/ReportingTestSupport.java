package com.itextpdf.licensing.base.reporting;

import static com.itextpdf.licensing.base.LicenseTestUtil.productEvent;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.actions.confirmations.ConfirmEvent;
import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.LicenseKeyProductData;
import com.itextpdf.licensing.base.reporting.resultprocessor.EventTypeMapperProcessor;
import com.itextpdf.licensing.base.reporting.serverstatus.LicenseServerHealthStatus;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataCacheComparatorBased;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataFactory;
import com.itextpdf.licensing.base.reporting.volume.VolumeEventDataHandler;
import com.itextpdf.licensing.base.reporting.volume.VolumeEventDataHandlerUtil;
import com.itextpdf.licensing.base.strategy.IStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Shared pieces of the reporting tests: a product's work, the deterministic flush, reading the
 * volume report files, and fakes of a license server and of a strategy.
 */
public final class ReportingTestSupport {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ReportingTestSupport() {
    }

    /**
     * Checks and confirms events of a product, as the products do.
     */
    public static void work(String productName, String eventType, int times) {
        for (int i = 0; i < times; i++) {
            AbstractProductProcessITextEvent event = productEvent(productName, eventType);
            EventManager.getInstance().onEvent(event);
            EventManager.getInstance().onEvent(new ConfirmEvent(event));
        }
    }

    /**
     * Sends what is left: configuring local reporting again destroys the old connector, which sends
     * the rest.
     */
    public static void flush(File dir) {
        LicenseKeyReportingConfigurer.useLocalReporting(dir.getAbsolutePath());
    }

    /**
     * A volume handler over the given server, built as the reporting handler builds one.
     */
    public static VolumeEventDataHandler volumeDataHandler(ILicenseServer server, long initialWait, long maxWait,
            EventTypeMapperProcessor processor) {
        return new VolumeEventDataHandler(
                new VolumeDataCacheComparatorBased(new VolumeEventDataHandlerUtil.BiggerCountComparator()),
                new VolumeDataFactory(), initialWait, maxWait, server, processor);
    }

    public static Map<String, Long> remainingEvents(String productName) {
        return LicenseKey.getLoadedLicenseInfo(productName).getEventsLimitInfo().getRemainingEvents();
    }

    /**
     * The volume report files of the directory with the given extension, sorted by name.
     */
    public static List<File> volumeFiles(File dir, String extension) {
        List<File> result = new ArrayList<>();
        for (File file : dir.listFiles()) {
            if (file.getName().startsWith(LocalFileLicenseServer.REPORT_FILE_PREFIX)
                    && file.getName().endsWith("." + extension)) {
                result.add(file);
            }
        }
        result.sort(null);
        return result;
    }

    public static List<String> readLines(File file) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        lines.removeIf(String::isEmpty);
        return lines;
    }

    public static JsonNode json(String line) throws IOException {
        return MAPPER.readTree(line);
    }

    /**
     * Asserts a report file: the metadata line, the disclaimer, then data lines each of which
     * carries the hash of the line before it, the first one the hash of the metadata line.
     */
    public static void assertReportFile(List<String> lines) throws IOException {
        assertEquals(LicenseKeyProductData.getInstance().getVersion(), json(lines.get(0)).get("licensekeyVersion").asText());
        assertEquals("\"" + LocalFileLicenseServer.DISCLAIMER + "\"", lines.get(1));
        for (int i = 2; i < lines.size(); i++) {
            String previous = i == 2 ? lines.get(0) : lines.get(i - 1);
            assertEquals("hash of line " + i, AbstractLocalFileServer.calculateHash(previous),
                    json(lines.get(i)).get("hash").asText());
        }
    }

    /**
     * Sums the events of the data lines by "licenseKey/productName/eventType", health checks left
     * out.
     */
    public static Map<String, Long> countEvents(List<String> lines) throws IOException {
        Map<String, Long> counts = new TreeMap<>();
        for (String line : lines.subList(2, lines.size())) {
            for (JsonNode usage : json(line).get("data")) {
                Iterator<Map.Entry<String, JsonNode>> events = usage.get("events").fields();
                while (events.hasNext()) {
                    Map.Entry<String, JsonNode> event = events.next();
                    if (!"volume-health-check".equals(event.getKey())) {
                        counts.merge(usage.get("licenseKey").asText() + "/" + usage.get("productName").asText()
                                + "/" + event.getKey(), event.getValue().asLong(), Long::sum);
                    }
                }
            }
        }
        return counts;
    }

    /**
     * A license server that records what it is given and answers as it is told.
     */
    public static final class FakeLicenseServer implements ILicenseServer {
        public final List<List<ProductUsage>> writes = new ArrayList<>();
        public final List<List<ProductLimitsRequest>> requests = new ArrayList<>();
        public boolean writeResult = true;
        public List<ProductLimitsResponse> responses = new ArrayList<>();
        /**
         * Thrown by both calls when set.
         */
        public RuntimeException failure;

        public void answer(ProductLimitsResponse... responses) {
            this.responses = Arrays.asList(responses);
        }

        @Override
        public boolean write(List<ProductUsage> usageList) {
            writes.add(new ArrayList<>(usageList));
            if (failure != null) {
                throw failure;
            }
            return writeResult;
        }

        @Override
        public List<ProductLimitsResponse> getRemainingEvents(List<ProductLimitsRequest> requestList) {
            requests.add(new ArrayList<>(requestList));
            if (failure != null) {
                throw failure;
            }
            return responses;
        }

        @Override
        public LicenseServerHealthStatus healthCheck() {
            return LicenseServerHealthStatus.HEALTHY;
        }
    }

    /**
     * A strategy that records the calls it hears.
     */
    public static final class RecordingStrategy implements IStrategy {
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFailure() {
            calls.add("failure");
        }

        @Override
        public void onProcessing() {
            calls.add("processing");
        }
    }
}
