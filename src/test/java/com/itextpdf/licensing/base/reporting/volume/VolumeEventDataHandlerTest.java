/*
 * Drives VolumeEventDataHandler against FakeLicenseServer, with one strategy per event type kept
 * in EventTypeMapperProcessor, to check how failed sends keep data, grow the wait between retries
 * and call the strategies. Each send writes the pending counts and tells the strategies of the
 * affected types how it went; the fail unavailability strategy turns repeated failures into an
 * exception from checkEvent.
 */
package com.itextpdf.licensing.base.reporting.volume;

import static com.itextpdf.licensing.base.LicenseTestUtil.productEvent;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.volumeDataHandler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;
import com.itextpdf.licensing.base.reporting.ReportingTestSupport.FakeLicenseServer;
import com.itextpdf.licensing.base.reporting.ReportingTestSupport.RecordingStrategy;
import com.itextpdf.licensing.base.reporting.resultprocessor.EventTypeMapperProcessor;
import com.itextpdf.licensing.base.strategy.StrategyFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Sending of the volume data to a fake license server.
 */
public class VolumeEventDataHandlerTest {

    /**
     * JUnit builds a new instance for each test, so server and processor start empty every time.
     */
    private final FakeLicenseServer server = new FakeLicenseServer();
    private final EventTypeMapperProcessor processor = new EventTypeMapperProcessor();

    @Test
    public void failedSendsKeepTheDataAndGrowTheWaitUntilASuccessSendsItAll() {
        RecordingStrategy pdf = new RecordingStrategy();
        RecordingStrategy sign = new RecordingStrategy();
        processor.putStrategy("itext-core", "pdf", pdf);
        processor.putStrategy("itext-core", "sign", sign);
        // Initial wait 100, maximum 300.
        VolumeEventDataHandler handler = volumeDataHandler(server, 100, 300, processor);
        handler.register(productEvent("itext-core", "pdf"));
        handler.register(productEvent("itext-core", "pdf"));
        handler.register(productEvent("itext-core", "sign"));

        server.writeResult = false;
        handler.tryProcessRest();
        // A refused write raises the wait from 100 to 200 and keeps the three events for the next
        // send.
        assertEquals(200, handler.getCurrentWaitTime());
        handler.register(productEvent("itext-core", "pdf"));
        server.failure = new IllegalStateException("server down");
        handler.tryProcessRest();
        // A thrown exception counts as a failed send too; the wait reaches 300, the maximum.
        assertEquals(300, handler.getCurrentWaitTime());
        server.failure = null;
        server.writeResult = true;
        handler.tryProcessRest();
        // The successful send returns the wait to the initial 100.
        assertEquals(100, handler.getCurrentWaitTime());
        // Nothing is pending now, so this call writes nothing and only three writes reach the
        // server.
        handler.tryProcessRest();

        assertEquals(3, server.writes.size());
        Map<String, Long> events = new HashMap<>();
        events.put("pdf", 3L);
        events.put("sign", 1L);
        // The third write carries everything kept: pdf 2 + 1 = 3 and sign 1.
        assertEquals(events, server.writes.get(2).get(0).getEvents());
        // Each strategy hears failure on both failed sends, sign too though it had no new event,
        // then success once; the empty last call adds nothing.
        assertEquals(Arrays.asList("failure", "failure", "success"), pdf.calls);
        assertEquals(Arrays.asList("failure", "failure", "success"), sign.calls);
    }

    @Test
    public void failUnavailabilityStrategyStopsTheProductAfterRepeatedFailedSends() {
        Limit limit = new Limit(LimitType.volume, 10L, true, UnavailabilityStrategy.fail, null, true,
                ExceededStrategy.log);
        processor.putStrategy("itext-core", "pdf",
                StrategyFactory.createEventReportingUnavailabilityStrategy(limit, "itext-core", "pdf"));
        VolumeEventDataHandler handler = volumeDataHandler(server, 100, 1000, processor);
        handler.register(productEvent("itext-core", "pdf"));
        server.writeResult = false;
        // Five failed sends, each followed by a check, still pass; after the sixth the check
        // throws, and once a write succeeds, checks pass again.
        for (int i = 0; i < 5; i++) {
            handler.tryProcessRest();
            handler.checkEvent("itext-core", "pdf");
        }

        handler.tryProcessRest();
        LicenseKeyException e = assertThrows(LicenseKeyException.class,
                () -> handler.checkEvent("itext-core", "pdf"));
        assertEquals("Unable to connect to server during the event reporting. A \"pdf\" event for \"itext-core\" "
                + "product was not reported.", e.getMessage());

        server.writeResult = true;
        handler.tryProcessRest();
        handler.checkEvent("itext-core", "pdf");
    }
}
