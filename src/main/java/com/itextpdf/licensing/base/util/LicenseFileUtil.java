/*
 * Parses the text fields of license files into typed values: grace-period strings into
 * milliseconds, reporting-type names into ReportingType values, and JSON text into LicenseFile
 * lists; it also orders license files by creation date. Every method is static and keeps no state.
 */
package com.itextpdf.licensing.base.util;

import com.itextpdf.commons.utils.DateTimeUtil;
import com.itextpdf.commons.utils.JsonUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.reporting.LicenseKeyReportingConfigurer;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public final class LicenseFileUtil {

    private static final long MILLISECONDS_IN_MINUTE = 60 * 1000;
    private static final long MILLISECONDS_IN_HOUR = 60 * MILLISECONDS_IN_MINUTE;
    private static final long MILLISECONDS_IN_DAY = 24 * MILLISECONDS_IN_HOUR;

    private LicenseFileUtil() {
    }

    /**
     * Expects days, hours and minutes in that order, each followed by its letter; for "1d2h30m"
     * the parts are 1, 2 and 30, giving 86400000 + 7200000 + 1800000 = 95400000, computed in long
     * arithmetic because the unit constants are longs.
     */
    public static long parseGracePeriodStrToMilliseconds(String gracePeriod) {
        try {
            String daysStr = gracePeriod.substring(0, gracePeriod.indexOf('d'));
            String hoursStr = gracePeriod.substring(gracePeriod.indexOf('d') + 1, gracePeriod.indexOf('h'));
            String minutesStr = gracePeriod.substring(gracePeriod.indexOf('h') + 1, gracePeriod.indexOf('m'));

            int days = Integer.parseInt(daysStr);
            int hours = Integer.parseInt(hoursStr);
            int minutes = Integer.parseInt(minutesStr);

            return days * MILLISECONDS_IN_DAY
                    + hours * MILLISECONDS_IN_HOUR
                    + minutes * MILLISECONDS_IN_MINUTE;
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.INVALID_GRACE_PERIOD_FORMAT, gracePeriod));
        }
    }

    /**
     * Matching is exact and case-sensitive against the two configurer constants; null or any other
     * text is rejected.
     */
    public static ReportingType parseStringToReportingType(String toParse) {
        if (LicenseKeyReportingConfigurer.LOCAL_REPORTING_TYPE.equals(toParse)) {
            return ReportingType.local;
        } else if (LicenseKeyReportingConfigurer.REMOTE_REPORTING_TYPE.equals(toParse)) {
            return ReportingType.remote;
        } else {
            throw new IllegalArgumentException(LicenseKeyExceptionMessageConstant.INVALID_REPORTING_TYPE);
        }
    }

    public static List<LicenseFile> parseStringToLicenseFiles(String licenseFileStr) {
        // Both a JSON array and a single JSON object are accepted; the caller gets a fixed-size
        // list, or null when deserialization yields null.
        if (LicenseKeyIoUtil.isJsonArray(licenseFileStr)) {
            LicenseFile[] licenseFiles = JsonUtil.deserializeFromString(licenseFileStr, LicenseFile[].class);
            return licenseFiles == null ? null : Arrays.asList(licenseFiles);
        } else {
            LicenseFile licenseFile = JsonUtil.deserializeFromString(licenseFileStr, LicenseFile.class);
            return licenseFile == null ? null : Arrays.asList(licenseFile);
        }
    }

    /**
     * Fits the Comparator shape; a null file or an unparsable date is rethrown as
     * IllegalStateException keeping the cause.
     */
    public static int compareLicensesByCreationDate(LicenseFile file1, LicenseFile file2) {
        try {
            Date creationDate1 = DateTimeUtil.parseWithDefaultPattern(file1.getCreationDate());
            Date creationDate2 = DateTimeUtil.parseWithDefaultPattern(file2.getCreationDate());
            return creationDate1.compareTo(creationDate2);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
