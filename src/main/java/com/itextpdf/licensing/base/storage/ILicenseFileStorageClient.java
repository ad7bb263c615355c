package com.itextpdf.licensing.base.storage;

import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.List;

/**
 * Interface for classes that are responsible for retrieving license files.
 */
public interface ILicenseFileStorageClient {

    /**
     * Retrieves and returns list of all license files from the storage,
     * which are corresponding to the given one.
     *
     * @param licenseFile source license file.
     * @return list of all license files corresponding to the given one.
     */
    List<LicenseFile> getLicenseFilesFromStorage(LicenseFile licenseFile);

}
