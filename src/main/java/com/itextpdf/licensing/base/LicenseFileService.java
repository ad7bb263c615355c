/*
 * Reads loaded license files out of the product event processors held by one private instance of
 * this configuration event, and passes license data back to LicenseKey for loading. Lookups go
 * through the processor map inherited from the base event class, and only processors of the
 * licensing processor type yield a license file. The static lastReturnedKey, guarded by SYNC_LOCK,
 * lets repeated callers get the same license file while it stays loaded. Dispatching the instance
 * as an event makes doAction throw, so it serves only as a way to reach the inherited lookups.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.AbstractITextConfigurationEvent;
import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;
import com.itextpdf.commons.utils.FileUtil;
import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.actions.LicenseITextProductEventProcessor;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.storage.LicenseFilesCache;
import com.itextpdf.licensing.base.storage.LicenseFilesCacheKeeper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LicenseFileService extends AbstractITextConfigurationEvent {
    /**
     * Name of the environment variable that stores local storage of the license file.
     */
    public static final String LOCAL_LICENSE_FILE_STORAGE_ENVIRONMENT_VARIABLE = "ITEXT_LICENSE_FILE_LOCAL_STORAGE";

    /**
     * Single instance used to reach the protected processor lookups of the base class; the private
     * constructor stops further instances.
     */
    private static final LicenseFileService INSTANCE = new LicenseFileService();

    private static final Object SYNC_LOCK = new Object();
    /**
     * Key of the license file last handed out by getSomeLoadedLicenseFileWithTryPreserveKey; it is
     * volatile, and that method reads and writes it under SYNC_LOCK.
     */
    private static volatile String lastReturnedKey = null;

    private LicenseFileService() {
    }

    /**
     * Get {@link com.itextpdf.licensing.base.licensefile.LicenseFile} for product given by the product name. If no such product exists, will return <code>null</code>.
     *
     * @param productName name of the product
     * @return <code>LicenseFile</code> or <code>null</code> if product doesn't exist
     */
    public static LicenseFile getLicenseFileForProduct(String productName) {
        ITextProductEventProcessor proc = INSTANCE.getActiveProcessor(productName);
        // A processor of another type, or none at all for an unknown product name, gives null.
        if (proc instanceof LicenseITextProductEventProcessor) {
            LicenseITextProductEventProcessor licenseProc = (LicenseITextProductEventProcessor) proc;
            return licenseProc.getLicenseFile();
        }
        return null;
    }

    /**
     * The storage directory comes from a system property or environment variable named by
     * LOCAL_LICENSE_FILE_STORAGE_ENVIRONMENT_VARIABLE and is joined to the file name by plain
     * string concatenation, so the stored value has to end with a path separator. The stream is
     * closed even when loading throws.
     */
    public static void loadLicenseFileFromLocalStorage(String licenseFileNameToLoad) throws IOException {
        String storagePath = SystemUtil.getPropertyOrEnvironmentVariable(LOCAL_LICENSE_FILE_STORAGE_ENVIRONMENT_VARIABLE);
        try (InputStream license = FileUtil.getInputStreamForFile(storagePath + licenseFileNameToLoad)) {
            LicenseKey.loadLicenseFile(license);
        }
    }

    /**
     * Get <code>list</code> of loaded {@link LicenseFile}s.
     *
     * @return <code>list</code> of all loaded <code>LicenseFiles</code>
     */
    public static List<LicenseFile> getLicenseFiles() {
        Map<String, ITextProductEventProcessor> processors = INSTANCE.getProcessors();
        List<LicenseFile> licenseFileList = new ArrayList<>();
        // Processors of other types are skipped, so the list can be shorter than the map.
        for (ITextProductEventProcessor value : processors.values()) {
            if (value instanceof LicenseITextProductEventProcessor) {
                licenseFileList.add(((LicenseITextProductEventProcessor) value).getLicenseFile());
            }
        }
        return licenseFileList;
    }

    /**
     * Returns the loaded file whose key equals the key returned last time, if it is still loaded;
     * otherwise the first file in the map's iteration order, whose key is then remembered.
     * Example: files A and B are loaded and A was returned before; after A is unloaded the scan
     * finds no match, so the first remaining file, B, is returned and remembered.
     */
    public static LicenseFile getSomeLoadedLicenseFileWithTryPreserveKey() {
        List<LicenseFile> licenseFiles = getLicenseFiles();
        if (licenseFiles.isEmpty()) {
            return null;
        } else {
            synchronized (SYNC_LOCK) {
                if (lastReturnedKey != null) {
                    // The match scan uses a fresh list taken under the lock, not the list used for
                    // the emptiness check.
                    for (LicenseFile file : getLicenseFiles()) {
                        if (lastReturnedKey.equals(file.getKey())) {
                            return file;
                        }
                    }
                }
                LicenseFile toReturn = licenseFiles.get(0);
                lastReturnedKey = toReturn.getKey();
                return toReturn;
            }
        }
    }

    /**
     * Asks the license files cache for the newest version of the given license, and reloads
     * through LicenseKey only when the result differs by equals. Any exception from the cache or
     * the reload is swallowed, so the license already loaded stays in place and callers see no
     * error.
     */
    public static void tryToLoadUpToDateLicenseFile(LicenseFile actualLicenseFile) {
        if (actualLicenseFile == null) {
            return;
        }
        try {
            LicenseFilesCache licenseFilesCache = LicenseFilesCacheKeeper.getLicenseFilesCache();
            LicenseFile upToDateLicenseFile = licenseFilesCache.retrieveUpToDateLicenseFile(actualLicenseFile);

            if (!actualLicenseFile.equals(upToDateLicenseFile)) {
                LicenseKey.loadLicenseFile(upToDateLicenseFile);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void doAction() {
        throw new IllegalStateException(LicenseKeyExceptionMessageConstant.INTERNAL_USAGE_UTIL_EVENT);
    }
}
