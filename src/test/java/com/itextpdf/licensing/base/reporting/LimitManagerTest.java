/*
 * Exercises LimitManager over a FakeLicenseServer: which limits it asks for, how it passes answers
 * to the time-wrapper strategies, and how long it keeps an answer. setUp points reporting at a
 * temporary folder, loads three licenses behind the signature check, and registers a
 * RecordingStrategy per product and event type in one shared TimeWrapperStrategiesProcessor. Each
 * test can then read the signals a strategy received. tearDown unloads the licenses and resets the
 * static reporting configuration and local server instance.
 */
package com.itextpdf.licensing.base.reporting;

import static com.itextpdf.licensing.base.LicenseTestUtil.licenseFile;
import static com.itextpdf.licensing.base.LicenseTestUtil.limits;
import static com.itextpdf.licensing.base.LicenseTestUtil.loadBehindSignatureCheck;
import static com.itextpdf.licensing.base.LicenseTestUtil.volumeLimit;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.volumeDataHandler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;
import com.itextpdf.licensing.base.reporting.ReportingTestSupport.FakeLicenseServer;
import com.itextpdf.licensing.base.reporting.ReportingTestSupport.RecordingStrategy;
import com.itextpdf.licensing.base.reporting.resultprocessor.EventTypeMapperProcessor;
import com.itextpdf.licensing.base.reporting.resultprocessor.TimeWrapperStrategiesProcessor;
import com.itextpdf.licensing.base.strategy.TimeWrapperStrategy;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remaining events a {@link LimitManager} obtains from a fake license server.
 */
public class LimitManagerTest {

    /**
     * One hour in milliseconds (3,600,000). Used as a wait, it keeps an answer fresh for the whole
     * test.
     */
    private static final long HOUR = 60 * 60 * 1000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Shared by each manager and its volume handler. Tests queue answers, read the request batches
     * and set a failure on it.
     */
    private final FakeLicenseServer server = new FakeLicenseServer();
    private final TimeWrapperStrategiesProcessor processor = new TimeWrapperStrategiesProcessor();
    /**
     * Each strategy records, in order, the signals it received for one product and event type.
     */
    private final RecordingStrategy corePdf = new RecordingStrategy();
    private final RecordingStrategy coreDefault = new RecordingStrategy();
    private final RecordingStrategy htmlHtml = new RecordingStrategy();
    private LicenseFile core;
    private LicenseFile html;
    private LicenseFile sweep;

    @Before
    public void setUp() throws IOException {
        // Loads of limits that send events need working reporting; the remote default fails its
        // health check. Local files in the temporary folder serve instead.
        LicenseKeyReportingConfigurer.useLocalReporting(folder.newFolder("reports").getAbsolutePath());
        // A LinkedHashMap keeps the limits in insertion order.
        Map<String, Limit> coreLimits = new LinkedHashMap<>();
        coreLimits.put("pdf", volumeLimit(10, ExceededStrategy.log));
        coreLimits.put("default", volumeLimit(5, ExceededStrategy.log));
        // not checked, so not asked for
        coreLimits.put("sign", new Limit(LimitType.volume, 3L, true, UnavailabilityStrategy.log, null, false,
                ExceededStrategy.log));
        core = licenseFile("KEY-CORE", "itext-core", coreLimits, ReportingType.local);
        html = licenseFile("KEY-HTML", "pdfHtml", limits("html", volumeLimit(4, ExceededStrategy.log)),
                ReportingType.local);
        // no volume limit, so not asked for
        sweep = licenseFile("KEY-SWEEP", "pdfSweep", limits("pdf",
                new Limit(LimitType.unlimited, null, true, UnavailabilityStrategy.log, null, true, null)),
                ReportingType.local);
        // The core is loaded before the add-ons, which are refused without it.
        loadBehindSignatureCheck(core);
        loadBehindSignatureCheck(html);
        loadBehindSignatureCheck(sweep);
        // Only these three pairs get recording strategies. The sign and sweep limits get none.
        processor.putStrategy("itext-core", "pdf", new TimeWrapperStrategy(corePdf));
        processor.putStrategy("itext-core", "default", new TimeWrapperStrategy(coreDefault));
        processor.putStrategy("pdfHtml", "html", new TimeWrapperStrategy(htmlHtml));
    }

    @After
    public void tearDown() {
        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.resetApiConfiguration();
        LocalFileLicenseServer.resetInstance();
    }

    @Test
    public void asksPerLicenceAndProductTellsTheStrategiesAndKeepsTheAnswers() {
        LimitManager manager = newLimitManager(HOUR);
        // One queued answer per license. The core's "default" and the html limit are already at 0.
        server.answer(new ProductLimitsResponse("KEY-CORE", "itext-core", map("pdf", 3L, "default", 0L)),
                new ProductLimitsResponse("KEY-HTML", "pdfHtml", map("html", 0L)));

        // A forced update asks the server at once, whatever the wait.
        manager.forceUpdateRemainingEvents();

        assertEquals(1, server.requests.size());
        // A single batch holds one request per license. Each request lists the initial value of
        // the limits it asks for, and is compared as a set because order is not relied on.
        assertEquals(new HashSet<>(Arrays.asList(
                        new ProductLimitsRequest("KEY-CORE", "itext-core", map("pdf", 10L, "default", 5L)),
                        new ProductLimitsRequest("KEY-HTML", "pdfHtml", map("html", 4L)))),
                new HashSet<>(server.requests.get(0)));
        // pdf has 3 left, so the check passes.
        assertTrue(manager.hasLeftLimit(core, "pdf"));
        // ocr has no limit of its own, and the check is false.
        assertFalse(manager.hasLeftLimit(core, "ocr"));
        // html has 0 left.
        assertFalse(manager.hasLeftLimit(html, "html"));
        // sweep's unlimited limit was never asked for and still passes.
        assertTrue(manager.hasLeftLimit(sweep, "pdf"));

        server.failure = new IllegalStateException("server down");
        // A failing server still counts as a request, which makes two.
        manager.forceUpdateRemainingEvents();

        // the checked pdf event is in progress until the next successful answer
        assertEquals(map("pdf", 2L, "default", 0L), manager.getRemainingEvents(core));
        assertEquals(2, server.requests.size());
        // the limit checks signal the processing of their event type
        assertEquals(Arrays.asList("success", "processing", "failure"), corePdf.calls);
        // The ocr check sent no processing signal to the default strategy.
        assertEquals(Arrays.asList("success", "failure"), coreDefault.calls);
        assertEquals(Arrays.asList("success", "processing", "failure"), htmlHtml.calls);
    }

    @Test
    public void keptAnswerIsGivenUntilItIsOlderThanTheWait() {
        // The manager keeps an answer for HOUR. The second call returns the kept 7, although the
        // server now answers 2, and makes no request.
        LimitManager patient = newLimitManager(HOUR);
        server.answer(new ProductLimitsResponse("KEY-CORE", "itext-core", map("pdf", 7L)));
        assertEquals(map("pdf", 7L), patient.getRemainingEvents(core));
        server.answer(new ProductLimitsResponse("KEY-CORE", "itext-core", map("pdf", 2L)));
        assertEquals(map("pdf", 7L), patient.getRemainingEvents(core));
        assertEquals(1, server.requests.size());

        // With a wait of 0, every call asks again. The first returns the still-queued 2, the next
        // returns 1.
        LimitManager eager = newLimitManager(0);
        assertEquals(map("pdf", 2L), eager.getRemainingEvents(core));
        server.answer(new ProductLimitsResponse("KEY-CORE", "itext-core", map("pdf", 1L)));
        assertEquals(map("pdf", 1L), eager.getRemainingEvents(core));
        // One request from the patient manager plus two from the eager one.
        assertEquals(3, server.requests.size());
    }

    @Test
    public void failedRequestsStopAnEventTypeThatFallsBackToTheDefaultLimit() {
        // The default limit has UnavailabilityStrategy.fail, so failing to reach the server
        // eventually stops its event types.
        Limit defaultLimit = new Limit(LimitType.volume, 5L, true, UnavailabilityStrategy.fail, null, true,
                ExceededStrategy.log);
        LicenseFile defaultOnly = licenseFile("KEY-PDF", "pdfOcr", limits("default", defaultLimit),
                ReportingType.local);
        loadBehindSignatureCheck(defaultOnly);
        // Registers strategies for pdfOcr's event types under the default limit, given an empty
        // map.
        processor.putAllStrategiesWithDefaultLimit("pdfOcr", defaultLimit, new HashMap<>());
        server.failure = new IllegalStateException("server down");
        LimitManager manager = newLimitManager(HOUR);

        // Before any failed update, "sign" still passes under the default limit.
        assertTrue(manager.hasLeftLimit(defaultOnly, "sign"));
        // Six forced updates, each failing.
        for (int i = 0; i < 6; i++) {
            manager.forceUpdateRemainingEvents();
        }

        // After those failures, checking "sign" throws. The message names "sign" and "pdfOcr",
        // although sign has only the default limit.
        LicenseKeyException e = assertThrows(LicenseKeyException.class, () -> manager.hasLeftLimit(defaultOnly, "sign"));
        assertEquals("Unable to connect to server during the limit updating. A \"sign\" limit for \"pdfOcr\" "
                + "product was not updated.", e.getMessage());
    }

    /**
     * A manager over the fake server, beside a volume handler over the same server, as the
     * reporting handler builds them.
     */
    private LimitManager newLimitManager(long waitTime) {
        // The handler gets the same server and waits. waitTime serves as both the initial and the
        // maximum wait.
        return new LimitManager(server, volumeDataHandler(server, waitTime, waitTime, new EventTypeMapperProcessor()),
                waitTime, waitTime, processor);
    }

    /**
     * Reads alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, and a
     * value that is not a Long (3 rather than 3L) throws ClassCastException.
     */
    private static Map<String, Long> map(Object... keysAndValues) {
        Map<String, Long> result = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], (Long) keysAndValues[i + 1]);
        }
        return result;
    }
}
