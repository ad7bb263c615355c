/*
 * Holds one lazily created LicenseFilesCache in a static field. The getter builds a default cache
 * on the first call, or after a reset: it prefers the remote storage client and falls back to the
 * default client when the remote classes cannot be linked. Package-level methods let the field be
 * cleared or replaced, so the next get returns either the injected cache or a freshly built one.
 */
package com.itextpdf.licensing.base.storage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * There is only one LicenseFilesCache per classloader, created lazily on first access.
 * This class stores a static reference to that cache.
 */
public final class LicenseFilesCacheKeeper {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseFilesCacheKeeper.class);

    private static LicenseFilesCache licenseFilesCache = null;

    private LicenseFilesCacheKeeper() {
        // empty constructor
    }

    public static LicenseFilesCache getLicenseFilesCache() {
        // A null field means either the first access or an earlier reset, and both cases rebuild
        // the default cache here.
        if (LicenseFilesCacheKeeper.licenseFilesCache == null) {
            LicenseFilesCacheKeeper.licenseFilesCache = initDefaultLicenseFilesCache();
        }
        return licenseFilesCache;
    }

    /**
     * Reset the license files cache.
     */
    static void resetLicenseFilesCache() {
        LicenseFilesCacheKeeper.licenseFilesCache = null;
    }

    static void setLicenseFilesCache(LicenseFilesCache licenseFilesCache) {
        // Passing null has the same effect as a reset, so the next getter call builds a default
        // cache.
        LicenseFilesCacheKeeper.licenseFilesCache = licenseFilesCache;
    }

    private static LicenseFilesCache initDefaultLicenseFilesCache() {

        ILicenseFileStorageClient storageRetriever;
        // NoClassDefFoundError or NoSuchMethodError arises when the remote library is absent or
        // incompatible. Catching them lets the cache run with the default client instead of
        // failing.
        try {
            storageRetriever = new RemoteLicenseFileStorageClient();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            LOGGER.info("The automatic updates of license files is not available. The 'licensing-remote' " +
                        "library is required for this functionality, but it is missing or outdated. Please add " +
                        "or update this library if you need the automatic updates of license files.");
            storageRetriever = new DefaultLicenseFileStorageClient();
        }
        // cache expiration in ms: 1 hour
        long cacheExpiration = 3600000;
        return new LicenseFilesCache(cacheExpiration, storageRetriever);
    }
}
