/*
 * Runs volume reporting end to end into a temporary folder. Licenses are loaded behind the
 * signature check, product events are sent through work, and report files, archives and remaining
 * events are read back with the ReportingTestSupport helpers. LocalFileLicenseServer is a single
 * shared instance; resetInstance in a test stands for a restart, after which the new instance
 * rebuilds its state from the files. tearDown unloads licenses and restores the reporting
 * configuration, the server instance and the reporting handler helper, so one test's short waits
 * never reach the next.
 */
package com.itextpdf.licensing.base.reporting;

import static com.itextpdf.licensing.base.LicenseTestUtil.licenseFile;
import static com.itextpdf.licensing.base.LicenseTestUtil.limits;
import static com.itextpdf.licensing.base.LicenseTestUtil.loadBehindSignatureCheck;
import static com.itextpdf.licensing.base.LicenseTestUtil.volumeLimit;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.assertReportFile;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.countEvents;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.flush;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.json;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.readLines;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.remainingEvents;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.volumeFiles;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Volume reporting into local report files, behind the signature check.
 */
public class LocalReportingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dir;

    @Before
    public void setUp() throws IOException {
        // Local reporting must point at the folder before any license with ReportingType.local
        // loads.
        dir = folder.newFolder("reports");
        LicenseKeyReportingConfigurer.useLocalReporting(dir.getAbsolutePath());
    }

    @After
    public void tearDown() {
        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.resetApiConfiguration();
        LocalFileLicenseServer.resetInstance();
        ReportingHandlerHelperKeeper.restoreReportingHandlerHelper();
    }

    @Test
    public void reportFileChainsItsLinesAndCountsPerLicenceProductAndEventType() throws IOException {
        Map<String, Limit> coreLimits = new LinkedHashMap<>();
        coreLimits.put("pdf", volumeLimit(100, ExceededStrategy.log));
        coreLimits.put("default", volumeLimit(100, ExceededStrategy.log));
        // Both licenses report into the same folder. Every limit is 100, so no event here exceeds
        // a limit.
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core", coreLimits, ReportingType.local));
        loadBehindSignatureCheck(licenseFile("KEY-HTML", "pdfHtml",
                limits("pdf", volumeLimit(100, ExceededStrategy.log)), ReportingType.local));

        work("itext-core", "pdf", 3);
        // "sign" has no limit of its own in the core license, yet its 2 events are still recorded.
        work("itext-core", "sign", 2);
        work("pdfHtml", "pdf", 1);
        // flush writes the pending usage, so the file can be read at once.
        flush(dir);

        List<File> files = volumeFiles(dir, LocalFileLicenseServer.REPORT_FILE_EXTENSION);
        // Both licenses and all event types share one report file.
        assertEquals(1, files.size());
        List<String> lines = readLines(files.get(0));
        assertReportFile(lines);
        // Keys are licence key, product and event type joined by "/". Expected: 3 pdf and 2 sign
        // for the core, 1 pdf for html.
        Map<String, Long> expected = new TreeMap<>();
        expected.put("KEY-CORE/itext-core/pdf", 3L);
        expected.put("KEY-CORE/itext-core/sign", 2L);
        expected.put("KEY-HTML/pdfHtml/pdf", 1L);
        assertEquals(expected, countEvents(lines));
    }

    @Test
    public void confirmedEventsAreSentAfterTheWait() throws InterruptedException {
        // ShortWaits sends usage every 20 ms and asks for limits at each look, so the background
        // reporting shows up within the test.
        ReportingHandlerHelperKeeper.setReportingHandlerHelper(new ShortWaits());
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(10, ExceededStrategy.log)), ReportingType.local));
        work("itext-core", "pdf", 2);

        // Sending happens after its wait on another thread, so this polls for up to 5 s. It stops
        // once pdf shows 10 - 2 = 8 remaining.
        long deadline = System.currentTimeMillis() + 5000;
        while (!Long.valueOf(8).equals(remainingEvents("itext-core").get("pdf"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonMap("pdf", 8L), remainingEvents("itext-core"));
    }

    @Test
    public void restartContinuesTheSequenceAndItsTotals() throws IOException {
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(10, ExceededStrategy.log)), ReportingType.local));
        work("itext-core", "pdf", 2);
        flush(dir);
        File file = volumeFiles(dir, LocalFileLicenseServer.REPORT_FILE_EXTENSION).get(0);

        // the next instance restores the sequence from the file, as after a restart
        LocalFileLicenseServer.resetInstance();
        // The first flush on the new instance comes before any new work.
        flush(dir);
        work("itext-core", "pdf", 3);
        flush(dir);

        // After the restart, the same single file is still used and no new one appears.
        assertEquals(Collections.singletonList(file), volumeFiles(dir, LocalFileLicenseServer.REPORT_FILE_EXTENSION));
        List<String> lines = readLines(file);
        assertReportFile(lines);
        // The count adds up across the restart: 2 before and 3 after make 5.
        assertEquals(Collections.singletonMap("KEY-CORE/itext-core/pdf", 5L), countEvents(lines));
        // The remaining-events check expects 5 for pdf.
        assertEquals(Collections.singletonMap("pdf", 5L), remainingEvents("itext-core"));
    }

    @Test
    public void fullFilesAreRotatedAndArchived() throws IOException {
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(10, ExceededStrategy.log)), ReportingType.local));
        LocalFileLicenseServer server = LocalFileLicenseServer.getInstance();
        // Sets a rotation threshold of 512 * 1024 = 524,288 bytes; the second argument is 1.
        server.updateFileRotationConfiguration(512 * 1024, 1);
        // about 640 KB a line: each write after the first goes to a new file
        Map<String, Long> events = new LinkedHashMap<>();
        // 40,000 event types of 1 event each make every written line exceed the threshold.
        for (int i = 0; i < 40000; i++) {
            events.put("event" + i, 1L);
        }
        List<ProductUsage> usage = Collections.singletonList(
                new ProductUsage("KEY-CORE", "itext-core", events, "2026-01-01T00:00:00Z"));
        for (int i = 0; i < 3; i++) {
            // Each of the three writes is expected to succeed.
            assertTrue(server.write(usage));
        }

        List<File> reports = volumeFiles(dir, LocalFileLicenseServer.REPORT_FILE_EXTENSION);
        // Three writes made files _0, _1 and _2. Two report files remain, and _0 went into the
        // archive.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).getName().endsWith("_1.ulvd"));
        assertTrue(reports.get(1).getName().endsWith("_2.ulvd"));
        List<File> archives = volumeFiles(dir, AbstractLocalFileServer.ARCHIVE_EXTENSION);
        assertEquals(1, archives.size());
        try (ZipFile zip = new ZipFile(archives.get(0))) {
            // The single archive holds exactly the _0 file's name.
            assertEquals(Collections.singletonList(reports.get(0).getName().replace("_1.", "_0.")),
                    Collections.list(zip.entries()).stream().map(ZipEntry::getName).collect(Collectors.toList()));
        }

        // the new file goes on from the last line of the full one, with the totals so far
        List<String> previous = readLines(reports.get(0));
        List<String> lines = readLines(reports.get(1));
        assertReportFile(lines);
        // The new file's first line carries the hash of the full file's last line, which keeps the
        // chain across files.
        assertEquals(AbstractLocalFileServer.calculateHash(previous.get(previous.size() - 1)),
                json(lines.get(0)).get("hash").asText());
        // Its metadata totals the first two writes: event7 = 2.
        assertEquals(2, json(lines.get(0)).at("/sequenceData/alreadyReportedData/KEY-CORE/itext-core/event7").asLong());
        // after a restart the totals come from that metadata and the lines after it
        LocalFileLicenseServer.resetInstance();
        // After a restart, event7 has 10 - (2 from the metadata + 1 from the line after it) = 7
        // remaining.
        assertEquals(Collections.singletonList(new ProductLimitsResponse("KEY-CORE", "itext-core",
                        Collections.singletonMap("event7", 7L))),
                LocalFileLicenseServer.getInstance().getRemainingEvents(Collections.singletonList(
                        new ProductLimitsRequest("KEY-CORE", "itext-core", Collections.singletonMap("event7", 10L)))));
    }

    /**
     * Usage is sent every 20 ms, and remaining events are asked for at each look.
     */
    private static final class ShortWaits implements IReportingHandlerHelper {
        @Override
        public long getInitialWaitTimeForReporting() {
            // The first sending comes 20 ms after the start.
            return 20;
        }

        @Override
        public long getMaxWaitTimeForReporting() {
            // The maximum equals the initial wait, so sending stays at every 20 ms.
            return 20;
        }

        @Override
        public long getInitialLeftLimitsObtainingWaitTime() {
            // With no wait for limits, each remainingEvents call gets a fresh answer, which the
            // polling loop relies on.
            return 0;
        }

        @Override
        public long getMaxLeftLimitsObtainingWaitTime() {
            return 0;
        }
    }
}
