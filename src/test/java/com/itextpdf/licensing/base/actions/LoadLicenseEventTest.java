/*
 * Loads hand-built license files through LicenseTestUtil.loadBehindSignatureCheck and checks which
 * loads LoadLicenseEvent accepts, what it throws, and which LicenseFile instance
 * LicenseFileService then holds. The files differ only in product, creation date, licensee, limits
 * or reporting, so each assertion isolates one rule. tearDown unloads everything, since loaded
 * files are static state the next test would otherwise meet.
 */
package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.LicenseTestUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.ReportingType;

import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of the rules {@link LoadLicenseEvent} applies once a license file has passed its
 * validation: replacing a loaded license, adding a license of another product and rolling back a
 * failed reporting setup. They begin behind the signature check, see {@link LicenseTestUtil}.
 */
public class LoadLicenseEventTest {

    /**
     * An unlimited default limit with its checking flag false. Loads using it need no reporting
     * setup, unlike the sending limits used in the last test.
     */
    private static final Map<String, Limit> UNLIMITED = LicenseTestUtil.limits(Limit.DEFAULT_EVENT_TYPE_KEY,
            new Limit(LimitType.unlimited, null, false, null, null, null, null));

    @After
    public void tearDown() {
        LicenseKey.unloadLicenses();
    }

    @Test
    public void replacementOfLoadedLicenseTest() {
        LicenseFile loaded = core("2026-02-01", "Licensee");
        LicenseTestUtil.loadBehindSignatureCheck(loaded);

        // Same product with an earlier creation date (2026-01-01 against the loaded 2026-02-01):
        // refused as an older license.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseTestUtil.loadBehindSignatureCheck(core("2026-01-01", "Licensee")));
        Assert.assertEquals(MessageFormatUtil.format(
                LicenseKeyExceptionMessageConstant.ATTEMPT_TO_LOAD_AN_OLDER_LICENSE, "itext-core"), e.getMessage());
        // A later creation date (2026-03-01) is still refused when the licensee differs. The
        // message is NEW_LICENSE_IS_INCOMPATIBLE_WITH_EXISTING.
        e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseTestUtil.loadBehindSignatureCheck(core("2026-03-01", "Another licensee")));
        Assert.assertEquals(MessageFormatUtil.format(
                LicenseKeyExceptionMessageConstant.NEW_LICENSE_IS_INCOMPATIBLE_WITH_EXISTING, "itext-core"),
                e.getMessage());
        // assertSame shows that both refusals leave the very instance loaded first.
        Assert.assertSame(loaded, LicenseFileService.getLicenseFileForProduct("itext-core"));

        LicenseFile newer = core("2026-03-01", "Licensee");
        // A later date with the same licensee replaces the loaded file, and the new instance is
        // the one held.
        LicenseTestUtil.loadBehindSignatureCheck(newer);
        Assert.assertSame(newer, LicenseFileService.getLicenseFileForProduct("itext-core"));
    }

    /**
     * A license of a second product must have the licensee and the event reporting of the loaded one.
     */
    @Test
    public void incompatibleSecondProductIsRefusedTest() {
        LicenseTestUtil.loadBehindSignatureCheck(core("2026-01-01", "Licensee"));

        // A second product with another licensee is refused with LICENSE_IS_INCOMPATIBLE,
        // formatted with the new product and then the loaded one.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "pdfHtml", UNLIMITED,
                        "2026-01-01", "Another licensee")));
        Assert.assertEquals(MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.LICENSE_IS_INCOMPATIBLE,
                "pdfHtml", "itext-core"), e.getMessage());
        // Same licensee, but local event reporting where the loaded core has none: this is also
        // refused.
        Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseTestUtil.loadBehindSignatureCheck(LicenseTestUtil.licenseFile("K", "pdfHtml", UNLIMITED,
                        ReportingType.local)));
        Assert.assertNull(LicenseFileService.getLicenseFileForProduct("pdfHtml"));
    }

    @Test
    public void sameFileAgainIsNoOpTest() {
        LicenseFile loaded = core("2026-01-01", "Licensee");
        LicenseTestUtil.loadBehindSignatureCheck(loaded);

        // An equal file with the same date and licensee, built as a new instance, loads without
        // error. The first instance stays held, so nothing was replaced.
        LicenseTestUtil.loadBehindSignatureCheck(core("2026-01-01", "Licensee"));
        Assert.assertSame(loaded, LicenseFileService.getLicenseFileForProduct("itext-core"));
    }

    /**
     * With the default (remote) reporting the license server refuses, so a license whose limits
     * send events fails its reporting setup and the processor state before the load is restored.
     */
    @Test
    public void failedReportingSetupRestoresPreviousProcessorTest() {
        LicenseFile loaded = core("2026-01-01", "Licensee");
        LicenseTestUtil.loadBehindSignatureCheck(loaded);
        // A checked, sent volume limit of 10 that fails when exceeded. Loading it needs reporting,
        // which here is the default remote kind.
        Map<String, Limit> sendingLimits = LicenseTestUtil.limits(Limit.DEFAULT_EVENT_TYPE_KEY,
                LicenseTestUtil.volumeLimit(10, ExceededStrategy.fail));

        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseTestUtil.loadBehindSignatureCheck(
                        LicenseTestUtil.licenseFile("K", "itext-core", sendingLimits, "2026-02-01", "Licensee")));
        // The health check of remote reporting fails, and the previously loaded core file is still
        // the one held.
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.REMOTE_REPORTING_HEALTH_CHECK_FAILED, e.getMessage());
        Assert.assertSame(loaded, LicenseFileService.getLicenseFileForProduct("itext-core"));

        // The same failure for a product with nothing loaded leaves no license for it.
        Assert.assertThrows(LicenseKeyException.class, () -> LicenseTestUtil.loadBehindSignatureCheck(
                LicenseTestUtil.licenseFile("K", "pdfHtml", sendingLimits, "2026-01-01", "Licensee")));
        Assert.assertNull(LicenseFileService.getLicenseFileForProduct("pdfHtml"));
    }

    private static LicenseFile core(String creationDate, String licensee) {
        return LicenseTestUtil.licenseFile("K", "itext-core", UNLIMITED, creationDate, licensee);
    }
}
