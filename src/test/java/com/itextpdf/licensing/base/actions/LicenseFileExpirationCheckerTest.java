/*
 * Builds expiration checkers from the factory held by LicenseFileCheckerFactoryKeeper, with the
 * fail strategy for product "itext-core". It checks that checkExpiration throws for a past or
 * unreadable date and returns normally for a future one.
 */
package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.OnExpirationStrategy;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of the expiration check a license file passes when it is loaded.
 */
public class LicenseFileExpirationCheckerTest {

    @Test
    public void expiredLicenseFailsAndValidOnePassesTest() {
        // With OnExpirationStrategy.fail, a date in the past throws LICENSE_FILE_HAS_EXPIRED,
        // formatted with the product name.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> checker("2000-01-01").checkExpiration());
        Assert.assertEquals(MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.LICENSE_FILE_HAS_EXPIRED,
                "itext-core"), e.getMessage());

        checker("2099-12-31").checkExpiration();
    }

    @Test
    public void unparsableExpirationDateFailsTest() {
        // "never" does not parse as a date. It is refused with INVALID_LICENSE_FILE_EXPIRE_DATE
        // rather than treated as no expiry.
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> checker("never").checkExpiration());
        Assert.assertEquals(MessageFormatUtil.format(
                LicenseKeyExceptionMessageConstant.INVALID_LICENSE_FILE_EXPIRE_DATE, "itext-core"), e.getMessage());
    }

    private static ILicenseFileExpirationChecker checker(String expirationDate) {
        return LicenseFileCheckerFactoryKeeper.getFactory().create("itext-core", OnExpirationStrategy.fail,
                expirationDate, null);
    }
}
