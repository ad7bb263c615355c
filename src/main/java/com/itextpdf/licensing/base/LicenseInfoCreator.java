/*
 * Builds a LicenseInfo summary from a parsed license file and a map of remaining event limits.
 * createLicenseInfo first requires that the file has limits, then parses its expiration date, lets
 * LimitsUtils build the limits part from the file and the map, and maps the file's license type
 * through createLicenseType. Missing limits, an unparseable date or an unmapped license type each
 * end in an IllegalStateException whose message is built from a
 * LicenseKeyExceptionMessageConstant.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.utils.DateTimeUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.info.EventsLimitInfo;
import com.itextpdf.licensing.base.info.LicenceTypeInfo;
import com.itextpdf.licensing.base.info.LicenseInfo;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.LicenseType;
import com.itextpdf.licensing.base.util.LimitsUtils;

import java.util.Date;
import java.util.Map;

/**
 * A helper class which create LicenseInfo instances.
 */
final class LicenseInfoCreator {
    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private LicenseInfoCreator() {
    }

    /**
     * Creates {@link LicenseInfo} instance for the specified licence file with the
     * specified left limits map.
     * @param licenseFile license file
     * @param leftLimits  left event limits map
     * @return {@link LicenseInfo} object containing all necessary info
     * for the specified licence file
     */
    public static LicenseInfo createLicenseInfo(LicenseFile licenseFile, Map<String, Long> leftLimits) {
        // This check runs before the date is parsed, so a file with no limits fails here with a
        // message naming its product.
        if (licenseFile.getLimits() == null) {
            throw new IllegalStateException(MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.CAN_NOT_FIND_LIMIT_FOR_PRODUCT,
                    licenseFile.getProduct()));
        }

        Date expire;
        try {
            // The string is parsed with DateTimeUtil's default pattern.
            expire = DateTimeUtil.parseWithDefaultPattern(
                    licenseFile.getExpirationDate());
        } catch (Exception ex) {
            // Any exception from parsing is replaced by this one, which names the product but does
            // not carry the original exception as its cause.
            throw new IllegalStateException(MessageFormatUtil.format(
                    LicenseKeyExceptionMessageConstant.INVALID_LICENSE_FILE_EXPIRE_DATE,
                    licenseFile.getProduct()));
        }

        // The remaining-limits map is passed on unchanged; all combining with the file's limits
        // happens in LimitsUtils.
        EventsLimitInfo eventsLimitInfo = LimitsUtils.createLimitsInfo(licenseFile, leftLimits);

        LicenceTypeInfo licenseType = createLicenseType(licenseFile.getLicenseType());

        return new LicenseInfo(licenseFile.getProduct(), expire, licenseType, eventsLimitInfo);
    }

    /**
     * Maps each of the four listed LicenseType constants to the LicenceTypeInfo value of the same
     * meaning. Any other constant reaches the default branch and throws, and a null argument makes
     * the enum switch throw NullPointerException.
     */
    private static LicenceTypeInfo createLicenseType(LicenseType licenseType) {
        LicenceTypeInfo type;
        switch (licenseType) {
            case oem:
                type = LicenceTypeInfo.OEM;
                break;
            case nonproduction:
                type = LicenceTypeInfo.NON_PRODUCTION;
                break;
            case production:
                type = LicenceTypeInfo.PRODUCTION;
                break;
            case trial:
                type = LicenceTypeInfo.TRIAL;
                break;
            default:
                throw new IllegalStateException(
                        MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.UNEXPECTED_LICENSE_TYPE, licenseType));
        }
        return type;
    }
}
