package com.itextpdf.licensing.base;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

/**
 * Tests of loading a license file from the local storage folder.
 */
public class LicenseFileServiceTest {

    @After
    public void tearDown() {
        System.clearProperty(LicenseFileService.LOCAL_LICENSE_FILE_STORAGE_ENVIRONMENT_VARIABLE);
        LicenseKey.unloadLicenses();
    }

    /**
     * The file is read from the folder the property names and reaches the signature check; a name
     * absent from the folder fails to open.
     */
    @Test
    public void loadLicenseFileFromLocalStorageTest() {
        String folder = LicenseKeyTest.resourceFile("license-core.json").getParent() + File.separator;
        System.setProperty(LicenseFileService.LOCAL_LICENSE_FILE_STORAGE_ENVIRONMENT_VARIABLE, folder);

        LicenseKeyException e = Assert.assertThrows(LicenseKeyException.class,
                () -> LicenseFileService.loadLicenseFileFromLocalStorage("license-core.json"));
        Assert.assertEquals(LicenseKeyExceptionMessageConstant.CORRUPTED_SIGNATURE, e.getMessage());
        Assert.assertThrows(FileNotFoundException.class,
                () -> LicenseFileService.loadLicenseFileFromLocalStorage("absent.json"));
        Assert.assertTrue(LicenseFileService.getLicenseFiles().isEmpty());
    }
}
