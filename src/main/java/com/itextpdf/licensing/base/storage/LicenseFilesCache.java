package com.itextpdf.licensing.base.storage;

import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.util.SigningUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache for storing and retrieving of all up-to-date license files.
 */
public final class LicenseFilesCache {

    /**
     * 3,600,000 ms is 60 minutes. An entry older than the wait time is dropped and fetched again
     * on the next lookup of its key.
     */
    static final long DEFAULT_RETRIEVE_LICENSE_FILES_WAIT_TIME = 3600000; // = 60 minutes

    /**
     * Keyed by license key. Each entry maps a product name to the file kept for that product.
     */
    private final Map<String, LicenseFilesWithTimestamp> cache = new ConcurrentHashMap<>();
    private final Object retrieveLock = new Object();

    private final ILicenseFileStorageClient storageRetriever;
    private final long retrieveLicenseFilesWaitTime;

    /**
     * Create cache for storing of all up-to-date license files.
     *
     * @param updateLicenseFilesWaitTime time interval for sending requests for license files again.
     * @param storageRetriever           retriever of license files.
     */
    public LicenseFilesCache(long updateLicenseFilesWaitTime, ILicenseFileStorageClient storageRetriever) {
        this.retrieveLicenseFilesWaitTime = updateLicenseFilesWaitTime;
        this.storageRetriever = storageRetriever;
    }

    /**
     * Retrieve up-to-date license file from license file's remote storage or using
     * cached up-to-date license files corresponding to the given license file.
     *
     * @param licenseFile source license file.
     * @return up-to-date license files corresponding to the given key and its product or source license file, if nothing was found.
     */
    public LicenseFile retrieveUpToDateLicenseFile(LicenseFile licenseFile) {
        SigningUtil.checkSignature(licenseFile);
        // One lock covers pruning, fetching and inserting. Two threads that miss the same key
        // therefore call storage only once.
        synchronized (retrieveLock) {
            pruneCache();
            String licenseKey = licenseFile.getKey();
            LicenseFilesWithTimestamp filesWithTimestamp = cache.get(licenseKey);

            if (filesWithTimestamp == null) {
                List<LicenseFile> upToDateLicenseFiles = storageRetriever.getLicenseFilesFromStorage(licenseFile);
                Map<String, LicenseFile> upToDateLicenseFilesMap = new ConcurrentHashMap<>();
                for (LicenseFile licenseFileFromStorage : upToDateLicenseFiles) {
                    // Files whose key differs from the requested one are dropped. If storage
                    // returns several files for one product, the last one wins.
                    if (licenseKey.equals(licenseFileFromStorage.getKey())) {
                        upToDateLicenseFilesMap.put(licenseFileFromStorage.getProduct(), licenseFileFromStorage);
                    }
                }

                // The timestamp is the fetch time. An empty result is cached too, so storage is
                // not asked again for this key until the wait time has passed.
                filesWithTimestamp = new LicenseFilesWithTimestamp(upToDateLicenseFilesMap, SystemUtil.getRelativeTimeMillis());
                cache.put(licenseKey, filesWithTimestamp);
            }

            Map<String, LicenseFile> licenseFiles = filesWithTimestamp.getLicenseFiles();
            String productName = licenseFile.getProduct();
            // The source file fills the gap for its own product and stays cached until the entry
            // expires. A later call with the same key and product gets this stored file back, not
            // its own argument.
            if (!licenseFiles.containsKey(productName)) {
                licenseFiles.put(productName, licenseFile);
            }

            return licenseFiles.get(productName);
        }
    }

    /**
     * Called only under retrieveLock.
     */
    private void pruneCache() {
        Set<String> elementsToRemove = new HashSet<>();

        for (Map.Entry<String, LicenseFilesWithTimestamp> entry : cache.entrySet()) {
            long elementTimeStamp = entry.getValue().getTimestamp();
            // Example: with a wait time of 3,600,000 and an entry stored at t=1,000, the entry is
            // removed on any call from t=3,601,000 on. Because of >=, a wait time of 0 drops every
            // entry on each call.
            if (SystemUtil.getRelativeTimeMillis() - elementTimeStamp >= retrieveLicenseFilesWaitTime) {
                elementsToRemove.add(entry.getKey());
            }
        }

        for (String keyToRemove : elementsToRemove) {
            cache.remove(keyToRemove);
        }
    }

    /**
     * The map stays mutable after creation, because retrieveUpToDateLicenseFile adds source files
     * to it.
     */
    private static final class LicenseFilesWithTimestamp {
        private final Map<String, LicenseFile> licenseFiles;
        private final long timestamp;

        public LicenseFilesWithTimestamp(Map<String, LicenseFile> licenseFiles, long timestamp) {
            this.licenseFiles = licenseFiles;
            this.timestamp = timestamp;
        }

        public Map<String, LicenseFile> getLicenseFiles() {
            return licenseFiles;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
