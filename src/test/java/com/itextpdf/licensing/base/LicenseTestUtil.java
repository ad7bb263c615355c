package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.licensing.base.actions.LoadLicenseEvent;
import com.itextpdf.licensing.base.licensefile.EventReporting;
import com.itextpdf.licensing.base.licensefile.ExceededStrategy;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.LicenseType;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.Platform;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.licensefile.SendStatistics;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Test helpers. The vendor's certificate is not in the sources, so every license file is refused at
 * its signature check; tests of what lies behind the check begin behind it, here.
 */
public final class LicenseTestUtil {

    private LicenseTestUtil() {
    }

    /**
     * Loads a license file the way {@link LoadLicenseEvent} does once its constructor has validated
     * the file: the event is made without that constructor and sent through the event manager, so
     * its processor, reporting and statistics steps run as in the program.
     */
    public static void loadBehindSignatureCheck(LicenseFile licenseFile) {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Method allocateInstance = unsafeClass.getMethod("allocateInstance", Class.class);
            LoadLicenseEvent event = (LoadLicenseEvent) allocateInstance.invoke(theUnsafe.get(null), LoadLicenseEvent.class);
            Field licenseFileField = LoadLicenseEvent.class.getDeclaredField("licenseFile");
            licenseFileField.setAccessible(true);
            licenseFileField.set(event, licenseFile);
            EventManager.getInstance().onEvent(event);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static LicenseFile licenseFile(String key, String product, Map<String, Limit> limits,
            ReportingType... reportingTypes) {
        return licenseFile(key, product, limits, "2026-01-01", "Licensee", reportingTypes);
    }

    public static LicenseFile licenseFile(String key, String product, Map<String, Limit> limits, String creationDate,
            String licensee, ReportingType... reportingTypes) {
        EventReporting eventReporting = reportingTypes.length == 0 ? null : new EventReporting(Arrays.asList(reportingTypes));
        return new LicenseFile(key, product, limits, "2099-12-31", creationDate, LicenseType.production, "1.0.0",
                Platform.java, SendStatistics.disabled, null, eventReporting, licensee, "c2lnbmF0dXJl");
    }

    /**
     * A checked volume limit whose events are sent.
     */
    public static Limit volumeLimit(long initialLimit, ExceededStrategy exceededStrategy) {
        return new Limit(LimitType.volume, initialLimit, true, UnavailabilityStrategy.log, null, true, exceededStrategy);
    }

    public static Map<String, Limit> limits(String eventType, Limit limit) {
        return Collections.singletonMap(eventType, limit);
    }

    /**
     * Runs the action and returns what was logged meanwhile: the simple logger of the tests writes
     * to the current System.err.
     */
    public static String captureLog(Runnable action) {
        PrintStream originalErr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(originalErr);
        }
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * An event of a product's work, as the products send them.
     */
    public static AbstractProductProcessITextEvent productEvent(String productName, String eventType) {
        return new AbstractProductProcessITextEvent(productName, eventType) {
        };
    }
}
