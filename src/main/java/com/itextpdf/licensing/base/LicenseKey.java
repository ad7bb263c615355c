/*
 * Public entry point for loading, unloading and inspecting licenses. The static initializer checks
 * the commons version, then registers whitelisted namespaces, product contexts and the statistics
 * handler before any method can run. Loading reads a stream into a string, parses it into license
 * files, and loads core or core-independent products before add-ons, with each load publishing
 * events through EventManager. Unloading also works through events, and queries read back what the
 * processors hold by way of LicenseFileService.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.utils.FileUtil;
import com.itextpdf.licensing.base.actions.LoadLicenseEvent;
import com.itextpdf.licensing.base.actions.StatisticsHandlerUpdateEvent;
import com.itextpdf.licensing.base.actions.UnloadAllLicensesEvent;
import com.itextpdf.licensing.base.actions.UnloadLicenseEvent;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.info.LicenseInfo;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.reporting.LimitsService;
import com.itextpdf.licensing.base.statistics.LicensingUsageStatisticsEvent;
import com.itextpdf.licensing.base.statistics.ProductVersionStatisticsEvent;
import com.itextpdf.licensing.base.statistics.StatisticsEventHandler;
import com.itextpdf.licensing.base.util.LicenseFileUtil;
import com.itextpdf.licensing.base.util.LicenseKeyIoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LicenseKey {
    private static final String OLD_LICENSE_OPEN_TAG = "<license";
    private static final String OLD_DITO_LICENSE_OPEN_TAG = "<dito-license";

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseKey.class);

    static {
        // Runs first, so an incompatible commons version fails class initialization before
        // anything is registered.
        CommonsVersionChecker.checkCommonsVersion();
        try {
            // NoClassDefFoundError and NoSuchMethodError from this check are ignored, so
            // initialization goes on when the remote check cannot be linked at runtime.
            LicenseKeyRemoteVersionChecker.checkLicenseKeyRemoteVersion();
        } catch (NoClassDefFoundError | NoSuchMethodError ignored) {}
        ProductManager.registerWhitelistedNamespaces();
        ProductManager.registerProductsContext();
        StatisticsEventHandler.register();
    }

    private LicenseKey() {
    }

    /**
     * Calling this is enough to run the static initializer once; the log line is its only other
     * effect.
     */
    public static void initialize() {
        LOGGER.info("License key static context was initialized");
    }

    /**
     * Unloads all currently loaded licenses.
     */
    public static void unloadLicenses() {
        EventManager.getInstance().onEvent(new UnloadAllLicensesEvent());
        // Each unload is followed by a statistics handler update carrying false, the opposite of
        // the true sent on each load.
        EventManager.getInstance().onEvent(new StatisticsHandlerUpdateEvent(false));
    }

    public static void unloadLicenseForProduct(String productName) {
        EventManager.getInstance().onEvent(new UnloadLicenseEvent(productName));
        EventManager.getInstance().onEvent(new StatisticsHandlerUpdateEvent(false));
    }

    public static void loadLicenseFile(File licenseFile) throws LicenseKeyException {
        // A null or nonexistent file fails with IllegalArgumentException before any stream is
        // opened, and IO failures while reading are rewrapped as LicenseKeyException.
        if (licenseFile == null || !FileUtil.fileExists(licenseFile.getAbsolutePath())) {
            throw new IllegalArgumentException("License file can not be null.");
        }
        try {
            try (InputStream is = FileUtil.getInputStreamForFile(licenseFile.getAbsolutePath())) {
                loadLicenseFile(is);
            }
        } catch (IOException ex) {
            throw new LicenseKeyException(ex.getMessage(), ex);
        }
    }

    public static void loadLicenseFile(InputStream licenseIs) throws LicenseKeyException {
        if (licenseIs == null) {
            throw new IllegalArgumentException("License file can not be null.");
        }
        String licenseFileStr;
        try {
            // Failures in reading or parsing are both rewrapped as LicenseKeyException, keeping
            // the original exception as the cause.
            licenseFileStr = LicenseKeyIoUtil.convertInputStreamToString(licenseIs);
        } catch (Exception ex) {
            throw new LicenseKeyException(ex.getMessage(), ex);
        }

        List<LicenseFile> licenseFiles;
        try {
            licenseFiles = LicenseFileUtil.parseStringToLicenseFiles(licenseFileStr);
        } catch (Exception ex) {
            throw new LicenseKeyException(ex.getMessage(), ex);
        }

        // An empty parse result combined with old xml tags means the outdated license format.
        if ((licenseFiles == null || licenseFiles.isEmpty()) && isOldLicenseFormat(licenseFileStr)) {
            throw new LicenseKeyException("Looks like you are trying to load the old xml-based license. The new iText modules require updated license in json format. If you have any further questions, please contact our support team: https://vendor.example/support");
        }
        // A null or empty result without the old tags reaches loadListOfLicenses, which reports it
        // as a corrupted file.
        loadListOfLicenses(licenseFiles);
    }

    /**
     * Lists info for all loaded licenses.
     *
     * @return <code>List</code> of loaded {@link LicenseInfo} objects
     */
    public static List<LicenseInfo> getLoadedLicensesInfo() {
        // Because checkingForUpdates is true, each entry may first be replaced by a newer cached
        // license before its info is built.
        List<LicenseFile> licenseFiles = LicenseFileService.getLicenseFiles();
        List<LicenseInfo> licenseInfoList = new ArrayList<>(licenseFiles.size());
        for (LicenseFile file : licenseFiles) {
            licenseInfoList.add(getLoadedLicenseInfo(file, true));
        }
        return licenseInfoList;
    }

    /**
     * Loads the license file.
     *
     * @param licenseFile {@link LicenseFile} to be loaded
     */
    static void loadLicenseFile(LicenseFile licenseFile) {
        // Check if we can try to load license for this product
        if (!ProductManager.isCoreOrCoreIndependentProduct(licenseFile) && getLoadedLicenseInfo("itext-core", false) == null) {
            // The core lookup passes false, so this check never triggers an update reload while
            // another license is being loaded.
            throw new LicenseKeyException("License for iText Core has not been loaded. Please make sure to load iText Core license before loading license files for add-ons.");
        }
        if ("pdfOcr-onnxtr".equals(licenseFile.getProduct())) {
            throw new LicenseKeyException("PdfOcr-OnnxTr has been replaced by PdfOcr-Onnx, please contact sales@vendor.example to obtain a compatible license.");
        }

        // Events go out in this order: the statistics handler is switched on, the license is
        // loaded, and then the usage and version statistics events are sent with this module's
        // product data.
        EventManager.getInstance().onEvent(new StatisticsHandlerUpdateEvent(true));
        EventManager.getInstance().onEvent(new LoadLicenseEvent(licenseFile));
        EventManager.getInstance().onEvent(new LicensingUsageStatisticsEvent(LicenseKeyProductData.getInstance()));
        EventManager.getInstance().onEvent(new ProductVersionStatisticsEvent(LicenseKeyProductData.getInstance()));
    }

    /**
     * Returns null when no license is loaded for the product; when checkingForUpdates is true, a
     * newer cached license may be loaded before the info is built.
     */
    public static LicenseInfo getLoadedLicenseInfo(String productName, boolean checkingForUpdates) {
        LicenseFile licenseFile = LicenseFileService.getLicenseFileForProduct(productName);
        return getLoadedLicenseInfo(licenseFile, checkingForUpdates);
    }

    /**
     * Creates and returns the {@link LicenseInfo} object of the
     * {@link com.itextpdf.licensing.base.licensefile.LicenseFile} loaded for the specified product name.
     *
     * @param productName name of the product for which a license info should be obtained
     * @return the <code>LicenseInfo</code> object
     */
    public static LicenseInfo getLoadedLicenseInfo(String productName) {
        return getLoadedLicenseInfo(productName, true);
    }

    /**
     * The product's license is looked up again after the update attempt, so the info reflects a
     * reloaded file rather than the argument. Remaining limits come from LimitsService for that
     * same file.
     */
    private static LicenseInfo getLoadedLicenseInfo(LicenseFile licenseFile, boolean checkingForUpdates) {
        if (licenseFile == null) {
            return null;
        }
        if (checkingForUpdates) {
            LicenseFileService.tryToLoadUpToDateLicenseFile(licenseFile);
        }
        LicenseFile actualLicenseFile = LicenseFileService.getLicenseFileForProduct(licenseFile.getProduct());
        Map<String, Long> remainingLimits = LimitsService.getRemainingEventsLimit(actualLicenseFile);
        return LicenseInfoCreator.createLicenseInfo(actualLicenseFile, remainingLimits);
    }

    /**
     * Loads the license files while aggregating them for the iText Core library and
     * iText Core dependent (add-ons) products.
     *
     * @param licenseFiles {@link List} of {@link LicenseFile}s to be loaded
     * @throws LicenseKeyException if the list is null or empty
     */
    private static void loadListOfLicenses(List<LicenseFile> licenseFiles) throws LicenseKeyException {
        if (licenseFiles == null || licenseFiles.isEmpty()) {
            throw new LicenseKeyException("License file was corrupted.");
        }

        // Two passes, core and core-independent products first, so that the add-on check in
        // loadLicenseFile finds core already loaded when one input holds both. Example: for the
        // list [pdfHtml, itext-core], itext-core loads in the first pass and pdfHtml in the
        // second.
        for (LicenseFile licenseFile : licenseFiles) {
            if (ProductManager.isCoreOrCoreIndependentProduct(licenseFile)) {
                loadLicenseFile(licenseFile);
            }
        }
        for (LicenseFile licenseFile : licenseFiles) {
            if (!ProductManager.isCoreOrCoreIndependentProduct(licenseFile)) {
                loadLicenseFile(licenseFile);
            }
        }
    }

    /**
     * Check whether the string is in old license format.
     *
     * @param licenseFileStr string to be checked
     * @return true if the string contains old license open tag.
     */
    private static boolean isOldLicenseFormat(String licenseFileStr) {
        // A plain substring test: any occurrence of either tag anywhere in the text counts.
        return licenseFileStr.contains(OLD_LICENSE_OPEN_TAG) || licenseFileStr.contains(OLD_DITO_LICENSE_OPEN_TAG);
    }
}
