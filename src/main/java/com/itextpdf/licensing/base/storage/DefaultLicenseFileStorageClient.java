package com.itextpdf.licensing.base.storage;

import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.Collections;
import java.util.List;

/**
 * A simple retriever that does nothing.
 * <p>
 * This retriever is used when the licensing-remote library is not in
 * the project classpath.
 */
public final class DefaultLicenseFileStorageClient implements ILicenseFileStorageClient {

    /**
     * Does nothing. Returns empty list of license file.
     *
     * @return empty list
     */
    @Override
    public List<LicenseFile> getLicenseFilesFromStorage(LicenseFile licenseFile) {
        // The argument is ignored and the list is always empty, so the cache falls back to the
        // source license file for every key.
        return Collections.<LicenseFile>emptyList();
    }
}
