/*
 * Checks that a failed switch to remote reporting leaves things as they were: the licence stays
 * loaded, the reporting type stays local, and events sent before and after the attempt are both
 * counted. tearDown clears the static licences, configuration and server so the next test starts
 * with none of them.
 */
package com.itextpdf.licensing.base.reporting;

import static com.itextpdf.licensing.base.LicenseTestUtil.licenseFile;
import static com.itextpdf.licensing.base.LicenseTestUtil.limits;
import static com.itextpdf.licensing.base.LicenseTestUtil.loadBehindSignatureCheck;
import static com.itextpdf.licensing.base.LicenseTestUtil.volumeLimit;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.flush;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.remainingEvents;
import static com.itextpdf.licensing.base.reporting.ReportingTestSupport.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.ReportingType;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Switching to remote reporting, whose stand-in server refuses everything.
 */
public class RemoteReportingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.resetApiConfiguration();
        LocalFileLicenseServer.resetInstance();
    }

    @Test
    public void refusedRemoteReportingLeavesTheLicenceReportingLocally() throws IOException {
        File dir = folder.newFolder("reports");
        LicenseKeyReportingConfigurer.useLocalReporting(dir.getAbsolutePath());
        // The licence lists both local and remote reporting, so the failure below comes from
        // sending data, as its message says.
        loadBehindSignatureCheck(licenseFile("KEY-CORE", "itext-core",
                limits("pdf", volumeLimit(10, ExceededStrategy.log)), ReportingType.local, ReportingType.remote));
        work("itext-core", "pdf", 1);

        // useRemoteReporting throws when the remote server will not take the data.
        LicenseKeyException e = assertThrows(LicenseKeyException.class,
                LicenseKeyReportingConfigurer::useRemoteReporting);
        assertEquals("Cannot send data to remote reporting server", e.getMessage());

        assertNotNull(LicenseKey.getLoadedLicenseInfo("itext-core"));
        assertEquals(ReportingType.local, LicenseKeyReportingConfigurer.getReportingType());
        work("itext-core", "pdf", 1);
        flush(dir);
        // 10 - 1 - 1 = 8: the event sent before the failed switch is not lost, and the one after
        // it is reported locally.
        assertEquals(Collections.singletonMap("pdf", 8L), remainingEvents("itext-core"));
    }
}
