/*
 * Checks when the statistics handler writes records and where: records go to statistics_data_
 * files in the local reporting folder and depend on each product's SendStatistics setting, on
 * overrides set through LicenseKeyReportingConfigurer and on whether any licence is loaded. load
 * fires the same events as a real licence load around a load behind the signature check, and
 * records reads every record back from a folder, so each test asserts running totals of records.
 */
package com.itextpdf.licensing.base.statistics;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.LicenseKeyProductData;
import com.itextpdf.licensing.base.LicenseTestUtil;
import com.itextpdf.licensing.base.actions.StatisticsHandlerUpdateEvent;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.LicenseType;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.Platform;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.licensefile.SendStatistics;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;
import com.itextpdf.licensing.base.reporting.LicenseKeyReportingConfigurer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StatisticsEventHandlerTest {

    /**
     * A file name is statistics_data_, a UUID in lowercase hex as 8-4-4-4-12 digits, an
     * underscore, a number and the .ulsd extension.
     */
    private static final String FILE_NAME_PATTERN =
            "statistics_data_[\\da-f]{8}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{4}-[\\da-f]{12}_\\d+\\.ulsd";

    @Rule
    public TemporaryFolder tempFolder = new TemporaryFolder();

    private File reportDir;

    @Before
    public void setUp() throws IOException {
        LicenseKey.initialize();
        // each @After unloads every licence, which unregisters the handler
        StatisticsEventHandler.register();
        reportDir = tempFolder.newFolder("reports");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Clears the reporting type set by failedWritesAreLoggedOncePerEventAndCallerGoesOn, which
        // would otherwise force local reporting on later tests in the same JVM.
        System.clearProperty("itext.license.volume.reporting.type");
        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.resetApiConfiguration();
        // setDefaultStatisticsSendingStatus is private and static, hence reflection and a null
        // receiver; the tests change statistics sending through overrides, which must not carry
        // over to the next test.
        Method reset = LicenseKeyReportingConfigurer.class.getDeclaredMethod("setDefaultStatisticsSendingStatus");
        reset.setAccessible(true);
        reset.invoke(null);
    }

    @Test
    public void loadOfLicenceSendingStatisticsWritesRecordsToLocalFiles() throws IOException {
        LicenseKeyReportingConfigurer.useLocalReporting(reportDir.getAbsolutePath());
        load(licence("itext-core", SendStatistics.enabled, unlimited()));

        // two records when the product is switched on inside the load, two after it
        List<JsonNode> records = records(reportDir);
        // Every record names licensekey as its product, and two of the four carry a "licenses"
        // array naming the loaded product and its licence type.
        Assert.assertEquals(4, records.size());
        int usageRecords = 0;
        for (JsonNode record : records) {
            Assert.assertEquals("licensekey", record.get("productName").asText());
            Assert.assertEquals("4.2.6", record.get("version").asText());
            Assert.assertFalse(record.get("time").asText().isEmpty());
            if (record.has("licenses")) {
                usageRecords++;
                Assert.assertEquals("[{\"product\":\"itext-core\",\"licenseType\":\"production\"}]",
                        record.get("licenses").toString());
            }
        }
        Assert.assertEquals(2, usageRecords);
        // All four records land in one file, whose name must match FILE_NAME_PATTERN.
        String[] names = reportDir.list();
        Assert.assertEquals(1, names.length);
        Assert.assertTrue(names[0], names[0].matches(FILE_NAME_PATTERN));
    }

    @Test
    public void onlyProductsWithStatisticsEnabledWrite() throws IOException {
        LicenseKeyReportingConfigurer.useLocalReporting(reportDir.getAbsolutePath());
        load(licence("itext-core", SendStatistics.disabled, unlimited()));
        // A disabled product with an unlimited limit writes nothing, not even during the load.
        Assert.assertEquals(0, records(reportDir).size());

        // a loaded limit that sends events switches the conditionally enabled licensekey on
        load(licence("pdfHtml", SendStatistics.disabled, LicenseTestUtil.volumeLimit(100, ExceededStrategy.log)));
        // The pdfHtml load adds two records.
        Assert.assertEquals(2, records(reportDir).size());

        // an explicit disable wins over another product's enable
        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("licensekey", false);
        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("someProduct", true);
        // With licensekey disabled explicitly, the override for someProduct writes none of its two
        // records.
        Assert.assertEquals(2, records(reportDir).size());

        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("licensekey", true);
        // Enabling licensekey again makes this override write two records itself: 2 + 2 = 4.
        Assert.assertEquals(4, records(reportDir).size());
    }

    @Test
    public void handlerStopsOnlyWhenEveryLicenceIsUnloadedAndComesBackWithTheNextLoad() throws IOException {
        LicenseKeyReportingConfigurer.useLocalReporting(reportDir.getAbsolutePath());
        load(licence("itext-core", SendStatistics.enabled, unlimited()));
        load(licence("pdfHtml", SendStatistics.disabled, unlimited()));
        // itext-core writes 4 and the pdfHtml load 2 more, 6 in all.
        Assert.assertEquals(6, records(reportDir).size());

        LicenseKey.unloadLicenseForProduct("pdfHtml");
        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("someProduct", true);
        // With itext-core still loaded the handler keeps working: the override adds 2, to 8.
        Assert.assertEquals(8, records(reportDir).size());

        LicenseKey.unloadLicenses();
        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("someProduct", true);
        // With no licence left the handler is unregistered, so the same override adds nothing.
        Assert.assertEquals(8, records(reportDir).size());

        load(licence("itext-core", SendStatistics.enabled, unlimited()));
        // The next load brings the handler back and writes four records: 8 + 4 = 12.
        Assert.assertEquals(12, records(reportDir).size());
    }

    @Test
    public void statisticsFollowAChangedLocalDirectory() throws IOException {
        File otherDir = tempFolder.newFolder("other");
        LicenseKeyReportingConfigurer.useLocalReporting(reportDir.getAbsolutePath());
        LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("someProduct", true);
        // The override writes two records into the first folder.
        Assert.assertEquals(2, records(reportDir).size());

        // configuring the reporting fires both events again
        LicenseKeyReportingConfigurer.useLocalReporting(otherDir.getAbsolutePath());
        // The two new records go only to the new folder; the old one keeps its two.
        Assert.assertEquals(2, records(reportDir).size());
        Assert.assertEquals(2, records(otherDir).size());
    }

    @Test
    public void failedWritesAreLoggedOncePerEventAndCallerGoesOn() {
        // registered in setUp, then again by both ways
        StatisticsEventHandler.register();
        EventManager.getInstance().onEvent(new StatisticsHandlerUpdateEvent(true));
        // With no local reporting configured, the reporting type is remote.
        Assert.assertEquals(ReportingType.remote, LicenseKeyReportingConfigurer.getReportingType());

        // the stand-in remote server refuses
        String log = LicenseTestUtil.captureLog(() -> LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct("someProduct", true));
        // Two failure messages, one per statistics event fired by the override, though the handler
        // was registered more than once; split with limit -1 keeps trailing empty parts, so parts
        // minus one counts every occurrence, even one at the end of the log.
        Assert.assertEquals(2, log.split("Statistics were not sent\\.", -1).length - 1);

        // local reporting without a directory fails with an exception, which is caught
        System.setProperty("itext.license.volume.reporting.type", "local");
        // The exception is caught and logged once, and the call returns normally, so the caller
        // goes on.
        log = LicenseTestUtil.captureLog(() -> EventManager.getInstance().onEvent(
                new ProductVersionStatisticsEvent(LicenseKeyProductData.getInstance())));
        Assert.assertEquals(1, log.split("Statistics were not sent\\. Exception message: Using local file reporting", -1).length - 1);
    }

    /**
     * What {@code LicenseKey.loadLicenseFile(LicenseFile)} fires, with the load behind the signature check.
     */
    private static void load(LicenseFile licenseFile) {
        EventManager.getInstance().onEvent(new StatisticsHandlerUpdateEvent(true));
        LicenseTestUtil.loadBehindSignatureCheck(licenseFile);
        // Usage and then version statistics follow the load; with statistics on, these give the
        // two records written after it.
        EventManager.getInstance().onEvent(new LicensingUsageStatisticsEvent(LicenseKeyProductData.getInstance()));
        EventManager.getInstance().onEvent(new ProductVersionStatisticsEvent(LicenseKeyProductData.getInstance()));
    }

    private static LicenseFile licence(String product, SendStatistics sendStatistics, Limit limit) {
        // The limit becomes the licence's only entry, under "default", so it covers every event
        // type; the key is "KEY-" plus the product name.
        return new LicenseFile("KEY-" + product, product, LicenseTestUtil.limits("default", limit), "2099-12-31",
                "2026-01-01", LicenseType.production, "1.0.0", Platform.java, sendStatistics, null, null,
                "Licensee", "c2lnbmF0dXJl");
    }

    private static Limit unlimited() {
        // No count and no exceeded strategy; a licence with this limit and statistics disabled
        // writes no records, as onlyProductsWithStatisticsEnabledWrite shows.
        return new Limit(LimitType.unlimited, null, false, UnavailabilityStrategy.log, null, false, null);
    }

    /**
     * The records of all statistics files in the directory; other report files are skipped.
     */
    private static List<JsonNode> records(File dir) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        List<JsonNode> records = new ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.startsWith("statistics_data_"));
        for (File file : files) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                // Only lines beginning with a "data" object hold records; each element of its data
                // array is one record, and every other line is skipped.
                if (line.startsWith("{\"data\"")) {
                    for (JsonNode record : mapper.readTree(line).get("data")) {
                        records.add(record);
                    }
                }
            }
        }
        return records;
    }
}
