/*
 * Checks, through EventManager, how licences loaded behind the signature check count a product's
 * events against volume limits: what is left after work, what happens when a limit is exceeded or
 * an event type has no limit, and how confirmations are counted. Each test reports locally into
 * its own temporary folder, set in setUp, and flush sends what is pending into that same folder
 * before counts are read. Licences, the reporting configuration and the local server are held in
 * static state, so tearDown clears all three, or the next test would start with this test's
 * licences and counts.
 */
package com.itextpdf.licensing.base.reporting;

import static com.itextpdf.licensing.base.LicenseTestUtil.licenseFile;
import static com.itextpdf.licensing.base.LicenseTestUtil.limits;
import static com.itextpdf.licensing.base.LicenseTestUtil.loadBehindSignatureCheck;
import static com.itextpdf.licensing.base.LicenseTestUtil.productEvent;
import static com.itextpdf.licensing.base.LicenseTestUtil.volumeLimit;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.flush;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.remainingEvents;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.actions.confirmations.ConfirmEvent;
import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.LicenseTestUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Remaining events and the limits of the products' events, behind the signature check.
 */
public class RemainingLimitsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Folder that local reporting writes to; flush must be given this same folder, since it
     * configures local reporting again.
     */
    private File dir;

    @Before
    public void setUp() throws IOException {
        dir = folder.newFolder("reports");
        // Configured before any licence is loaded, so every load and flush in the test reports
        // into this folder.
        LicenseKeyReportingConfigurer.useLocalReporting(dir.getAbsolutePath());
    }

    @After
    public void tearDown() {
        // Unloading the licences, resetting the API configuration and resetting the server
        // singleton leave no licence, count or reporting target for the next test.
        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.resetApiConfiguration();
        LocalFileLicenseServer.resetInstance();
    }

    @Test
    public void remainingEventsShowWhatIsLeftOnceSent() {
        // "pdf" has its own limit, and any other type, here "sign", falls to "default": remaining
        // pdf is 10 - 3 = 7 and sign is 5 - 2 = 3, reported under "sign" rather than "default".
        Map<String, Limit> coreLimits = new LinkedHashMap<>();
        coreLimits.put("pdf", volumeLimit(10, ExceededStrategy.log));
        coreLimits.put("default", volumeLimit(5, ExceededStrategy.log));
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core", coreLimits, ReportingType.local));

        work("itext-core", "pdf", 3);
        work("itext-core", "sign", 2);
        flush(dir);

        Map<String, Long> expected = new HashMap<>();
        expected.put("pdf", 7L);
        expected.put("sign", 3L);
        assertEquals(expected, remainingEvents("itext-core"));
    }

    @Test
    public void volumeLimitHoldsWithinARun() {
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(3, ExceededStrategy.fail)), ReportingType.local));

        work("itext-core", "pdf", 3);
        // loading asks the server for the remaining events again, before the three events are written
        loadBehindSignatureCheck(licenseFile("KEY-HTML", "pdfHtml",
                limits("html", volumeLimit(4, ExceededStrategy.log)), ReportingType.local));

        // Remaining stays 0 rather than the full 3, and the fail strategy throws on a fourth
        // event, so usage within the run outlives the reload.
        assertEquals(Collections.singletonMap("pdf", 0L), remainingEvents("itext-core"));
        LicenseKeyException exceeded = assertThrows(LicenseKeyException.class,
                () -> EventManager.getInstance().onEvent(productEvent("itext-core", "pdf")));
        assertEquals("Limit \"pdf\" for product \"itext-core\" has been exceeded.", exceeded.getMessage());
    }

    @Test
    public void typeThatSendsNoEventsIsStillChecked() {
        Map<String, Limit> coreLimits = new LinkedHashMap<>();
        coreLimits.put("default", volumeLimit(10, ExceededStrategy.log));
        // The "sign" limit of 1 and the pdfHtml "default" limit are built with the full Limit
        // constructor; the test shows such a limit is still enforced.
        coreLimits.put("sign", new Limit(LimitType.volume, 1L, false, UnavailabilityStrategy.log, null, true,
                ExceededStrategy.log));
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core", coreLimits, ReportingType.local));
        Map<String, Limit> htmlLimits = new LinkedHashMap<>();
        htmlLimits.put("default", new Limit(LimitType.volume, 10L, false, UnavailabilityStrategy.log, null, true,
                ExceededStrategy.log));
        htmlLimits.put("html", volumeLimit(10, ExceededStrategy.log));
        loadBehindSignatureCheck(licenseFile("KEY-HTML", "pdfHtml", htmlLimits, ReportingType.local));

        // pdfHtml has no "pdf" limit, so this event is counted against its "default" limit of 10.
        work("pdfHtml", "pdf", 1);
        work("itext-core", "sign", 1);
        // With the log strategy the second "sign" event, one past the limit of 1, is logged rather
        // than thrown; captureLog returns what was logged while it ran.
        String log = LicenseTestUtil.captureLog(() -> work("itext-core", "sign", 1));
        assertTrue(log, log.contains("A \"sign\" limit for product \"itext-core\" has exceed."));
    }

    @Test
    public void forbiddenEventAndExceededFailOrLogLimit() {
        Map<String, Limit> coreLimits = new LinkedHashMap<>();
        coreLimits.put("pdf", volumeLimit(1, ExceededStrategy.fail));
        coreLimits.put("sign", volumeLimit(1, ExceededStrategy.log));
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core", coreLimits, ReportingType.local));

        // "ocr" has neither its own limit nor a "default" one here, so the check event alone is
        // rejected, with no confirmation sent.
        LicenseKeyException forbidden = assertThrows(LicenseKeyException.class,
                () -> EventManager.getInstance().onEvent(productEvent("itext-core", "ocr")));
        assertEquals("Event with type \"ocr\" for product \"itext-core\" is forbidden.", forbidden.getMessage());

        work("itext-core", "pdf", 1);
        work("itext-core", "sign", 1);
        flush(dir);

        // Each type allows one event: the second "pdf" throws because of its fail strategy, while
        // the second "sign" only logs.
        LicenseKeyException exceeded = assertThrows(LicenseKeyException.class,
                () -> EventManager.getInstance().onEvent(productEvent("itext-core", "pdf")));
        assertEquals("Limit \"pdf\" for product \"itext-core\" has been exceeded.", exceeded.getMessage());
        String log = LicenseTestUtil.captureLog(() -> work("itext-core", "sign", 1));
        assertTrue(log, log.contains("A \"sign\" limit for product \"itext-core\" has exceed."));
    }

    @Test
    public void exceededAgplLimitUnloadsAgplProductsAndFailsOthers() {
        loadBehindSignatureCheck(licenseFile("KEY-HTML", "pdfHtml",
                limits("html", volumeLimit(1, ExceededStrategy.agpl)), ReportingType.local));
        loadBehindSignatureCheck(licenseFile("KEY-SWEEP", "pdfSweep",
                limits("pdf", volumeLimit(1, ExceededStrategy.agpl)), ReportingType.local));
        work("pdfHtml", "html", 1);
        work("pdfSweep", "pdf", 1);
        flush(dir);

        // Both licences use the agpl strategy with a limit of 1, yet the outcomes differ: pdfHtml
        // is switched to AGPL and its licence unloaded, while pdfSweep's second event throws and
        // its licence stays loaded.
        String log = LicenseTestUtil.captureLog(() -> EventManager.getInstance().onEvent(productEvent("pdfHtml", "html")));
        assertTrue(log, log.contains("Product \"pdfHtml\" has been switched to AGPL version."));
        assertNull(LicenseKey.getLoadedLicenseInfo("pdfHtml"));
        LicenseKeyException exceeded = assertThrows(LicenseKeyException.class,
                () -> EventManager.getInstance().onEvent(productEvent("pdfSweep", "pdf")));
        assertEquals("Limit \"pdf\" for product \"pdfSweep\" has been exceeded.", exceeded.getMessage());
        assertNotNull(LicenseKey.getLoadedLicenseInfo("pdfSweep"));
    }

    @Test
    public void confirmEventReportedTwiceIsCountedOnce() {
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(10, ExceededStrategy.log)), ReportingType.local));
        // The same ConfirmEvent sent twice counts once, and a new one for a new event counts
        // again, so 10 - 2 = 8 remain.
        ConfirmEvent confirmEvent = new ConfirmEvent(productEvent("itext-core", "pdf"));
        EventManager.getInstance().onEvent(confirmEvent);
        EventManager.getInstance().onEvent(confirmEvent);
        EventManager.getInstance().onEvent(new ConfirmEvent(productEvent("itext-core", "pdf")));
        flush(dir);

        assertEquals(Collections.singletonMap("pdf", 8L), remainingEvents("itext-core"));
    }
}
