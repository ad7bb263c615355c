/*
 * Drives the static LicenseKey calls and checks what each throws, logs or leaves loaded. Refusal
 * tests feed test resources as files or streams and compare the exception message to the message
 * constants. Tests of loaded state install hand-built license files through
 * LicenseTestUtil.loadBehindSignatureCheck, then read them back through getLoadedLicensesInfo,
 * getLoadedLicenseInfo or LicenseFileService. Loaded licenses are static state shared by every
 * test, so tearDown unloads them and each test starts with nothing loaded.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.utils.DateTimeUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.info.LicenceTypeInfo;
import com.itextpdf.licensing.base.info.LicenseInfo;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of the public calls of {@link LicenseKey}: loading a license file, listing the loaded
 * licenses and unloading them. Every license file is refused at its signature check, so the tests
 * of loaded licenses load them behind that check, see {@link LicenseTestUtil}.
 */
public class LicenseKeyTest {

    /**
     * An unlimited limit whose checking flag is false and whose other options are null. It is
     * reused under the default event-type key below and under "pdf" in unloadTest.
     */
    private static final Limit UNLIMITED_LIMIT = new Limit(LimitType.unlimited, null, false, null, null, null, null);
    /**
     * A one-entry map under Limit.DEFAULT_EVENT_TYPE_KEY. loadedLicensesInfoTest expects
     * getEventsLimitInfo().getLimits() to return a map equal to it.
     */
    private static final Map<String, Limit> UNLIMITED = LicenseTestUtil.limits(Limit.DEFAULT_EVENT_TYPE_KEY,
            UNLIMITED_LIMIT);

    /**
     * Loaded licenses outlive a test. Without this unload, later "nothing loaded" assertions would
     * fail, and later loads would meet the replacement and compatibility rules.
     */
    @After
    public void tearDown() {
        LicenseKey.unloadLicenses();
    }

    @Test
    public void initializeTest() {
        // initialize is checked only through its log line. captureLog swaps System.err, which the
        // test logger writes to.
        String log = LicenseTestUtil.captureLog(LicenseKey::initialize);
        Assert.assertTrue(log, log.contains(LicenseKeyLogMessageConstant.LICENSE_KEY_STATIC_CONTEXT_INITIALIZED));
    }

    @Test
    public void wellFormedFileIsRefusedAtSignatureTest() {
        File file = resourceFile("license-core.json");
        // No file passes the signature check in these tests, so a well-formed file still ends with
        // CORRUPTED_SIGNATURE.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class, () -> LicenseKey.loadLicenseFile(file));
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.CORRUPTED_SIGNATURE, e.getMessage());
        Assert.assertTrue(LicenseKey.getLoadedLicensesInfo().isEmpty());
    }

    @Test
    public void nullOrAbsentFileIsRefusedTest() {
        // The casts choose the overload. Both null inputs fail with IllegalArgumentException, not
        // LicenseKeyException.
        Assert.assertThrows(IllegalArgumentException.class, () -> LicenseKey.loadLicenseFile((File) null));
        Assert.assertThrows(IllegalArgumentException.class, () -> LicenseKey.loadLicenseFile((InputStream) null));
        // A path next to the real resource that does not exist is refused the same way, before any
        // parsing.
        File absent = new File(resourceFile("license-core.json").getParentFile(), "absent.json");
        Assert.assertThrows(IllegalArgumentException.class, () -> LicenseKey.loadLicenseFile(absent));
    }

    @Test
    public void oldXmlLicenseAndEmptyArrayAreRefusedTest() throws IOException {
        // refusalOf returns the message, so each format problem is told apart by its own constant:
        // an XML license versus an empty JSON array.
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.OLD_LICENSE_FORMAT, refusalOf("license-old.xml"));
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.CORRUPTED_LICENSE_FILE,
                refusalOf("license-empty-array.json"));
    }

    /**
     * An add-on needs the core license loaded first; in one file, the core license is loaded first
     * wherever it stands, so here it is the core license that reaches (and fails) its signature check.
     */
    @Test
    public void addOnBeforeCoreLicenseTest() throws IOException {
        // An add-on license with no core loaded is refused with CORE_LICENSE_IS_NOT_LOADED. That
        // message is expected here, not a signature refusal.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseKey.loadLicenseFile(LicenseTestUtil.licenseFile("K", "pdfHtml", UNLIMITED)));
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.CORE_LICENSE_IS_NOT_LOADED, e.getMessage());

        // license-addon-first.json lists the add-on before the core. The core is tried first, so
        // the refusal is the core's signature failure, not a missing core.
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.CORRUPTED_SIGNATURE,
                refusalOf("license-addon-first.json"));
        // Neither license of that file stays loaded after the refusal.
        Assert.assertTrue(LicenseKey.getLoadedLicensesInfo().isEmpty());
    }

    @Test
    public void productNoLongerLicensedIsRefusedTest() throws IOException {
        // The core is loaded first, so the onnxtr license is not refused for a missing core but
        // with its own PDF_OCR_ONNXTR_HAS_BEEN_REPLACED message.
        LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "itext-core", UNLIMITED));
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.PDF_OCR_ONNXTR_HAS_BEEN_REPLACED,
                refusalOf("license-onnxtr.json"));
        Assert.assertNull(LicenseKey.getLoadedLicenseInfo("pdfOcr-onnxtr"));
    }

    @Test
    public void loadedLicensesInfoTest() throws Exception {
        // The core must come first, because an add-on is refused while no core is loaded.
        LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "itext-core", UNLIMITED));
        LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "pdfHtml", UNLIMITED));

        List<LicenseInfo> infos = LicenseKey.getLoadedLicensesInfo();
        Assert.assertEquals(2, infos.size());
        // The list's order is not relied on, so the two products are compared as a set.
        Assert.assertEquals(new HashSet<>(Arrays.asList("itext-core", "pdfHtml")),
                new HashSet<>(Arrays.asList(infos.get(0).getProduct(), infos.get(1).getProduct())));

        LicenseInfo info = LicenseKey.getLoadedLicenseInfo("pdfHtml");
        Assert.assertEquals("pdfHtml", info.getProduct());
        // Type and expiration date follow from LicenseTestUtil.licenseFile, which builds every
        // file as production, expiring 2099-12-31.
        Assert.assertEquals(LicenceTypeInfo.PRODUCTION, info.getType());
        Assert.assertEquals(DateTimeUtil.parseWithDefaultPattern("2099-12-31"), info.getExpirationDate());
        Assert.assertEquals(UNLIMITED, info.getEventsLimitInfo().getLimits());
        Assert.assertTrue(info.getEventsLimitInfo().getRemainingEvents().isEmpty());

        // A product with no license gives null rather than an exception.
        Assert.assertNull(LicenseKey.getLoadedLicenseInfo("pdfOffice"));
    }

    /**
     * While a license is loaded its processor checks the product's events against its limits; once
     * unloaded, the product's events are no longer checked.
     */
    @Test
    public void unloadTest() {
        // Only "pdf" has a limit and there is no default key, so any other event type of these
        // products is forbidden while they are loaded.
        Map<String, Limit> pdfOnly = LicenseTestUtil.limits("pdf", UNLIMITED_LIMIT);
        LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "itext-core", pdfOnly));
        LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "pdfHtml", pdfOnly));
        EventManager.getInstance().onEvent(LicenseTestUtil.productEvent("itext-core", "pdf"));
        // "other" has no limit entry, so the event is refused with EVENT_IS_FORBIDDEN, formatted
        // with the event type and then the product.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> EventManager.getInstance().onEvent(LicenseTestUtil.productEvent("itext-core", "other")));
        Assert.assertEquals(MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.EVENT_IS_FORBIDDEN,
                "other", "itext-core"), e.getMessage());

        // Unloading one product leaves the core loaded: one license remains.
        LicenseKey.unloadLicenseForProduct("pdfHtml");
        Assert.assertNull(LicenseKey.getLoadedLicenseInfo("pdfHtml"));
        Assert.assertEquals(1, LicenseKey.getLoadedLicensesInfo().size());

        LicenseKey.unloadLicenses();
        Assert.assertTrue(LicenseKey.getLoadedLicensesInfo().isEmpty());
        // With nothing loaded, the same "other" event passes without a check.
        EventManager.getInstance().onEvent(LicenseTestUtil.productEvent("itext-core", "other"));
    }

    @Test
    public void unloadProductWithoutLicenseTest() {
        LicenseFile core = LicenseTestUtil.licenseFile("K", "itext-core", UNLIMITED);
        LicenseTestUtil.loadBehindSignatureCheck(core);

        // Unloading a product that has no license only logs LICENSE_WAS_NOT_SET_FOR_A_PRODUCT. It
        // throws nothing and leaves the core file instance in place.
        String log = LicenseTestUtil.captureLog(() -> LicenseKey.unloadLicenseForProduct("pdfHtml"));
        Assert.assertTrue(log, log.contains(MessageFormatUtil.format(
                LicenseKeyLogMessageConstant.LICENSE_WAS_NOT_SET_FOR_A_PRODUCT, "pdfHtml")));
        Assert.assertSame(core, LicenseFileService.getLicenseFileForProduct("itext-core"));
        Assert.assertEquals(1, LicenseFileService.getLicenseFiles().size());
    }

    /**
     * Resolves a resource next to this class to a File; LicenseFileServiceTest uses it too. A
     * missing resource gives a null URL, and the resulting exception is wrapped in
     * IllegalStateException.
     */
    static File resourceFile(String name) {
        try {
            return new File(LicenseKeyTest.class.getResource(name).toURI());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Loads the resource through {@link LicenseKey#loadLicenseFile(InputStream)}, which must refuse it.
     *
     * @return the message of the refusal
     */
    private static String refusalOf(String name) throws IOException {
        // The stream is closed once the refusal is caught. A missing resource would pass a null
        // stream, and the IllegalArgumentException it throws would fail assertThrows.
        try (InputStream is = LicenseKeyTest.class.getResourceAsStream(name)) {
            return Assert.assertThrows(LicenseKeyException.class, () -> LicenseKey.loadLicenseFile(is)).getMessage();
        }
    }
}
