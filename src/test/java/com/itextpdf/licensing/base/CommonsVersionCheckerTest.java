/*
 * Checks that the commons version check rejects a lower patch level and a two-part version, and
 * accepts the minimal version and a higher major.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of the check of the commons module's version against the minimal 9.2.0.
 */
public class CommonsVersionCheckerTest {

    @Test
    public void checkVersionTest() {
        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> CommonsVersionChecker.checkVersion("9.1.9"));
        Assert.assertEquals(
                "Version \"9.1.9\" of commons module of iText does not match minimal expected version \"9.2.0\".",
                e.getMessage());
        // A version with no patch number throws instead of being read as 9.2.0.
        Assert.assertThrows(LicenseKeyException.class, () -> CommonsVersionChecker.checkVersion("9.2"));

        CommonsVersionChecker.checkVersion("9.2.0");
        CommonsVersionChecker.checkVersion("10.0.0");
    }
}
