/*
 * Validates a license file when the event is built, then, when the event runs, installs a license
 * processor for that file's product. The constructor runs the signature, format version, platform,
 * expiry and key checks. When only expiry fails, it falls back to a newer file for the same
 * product taken from the license file cache, and validates that file again. doSynchronizedAction
 * looks up the processor already registered for the product and checks the new license against it,
 * or against another product's license if none exists. It then registers the new processor and
 * updates reporting and statistics sending. If that update throws, it restores the previous
 * processor state before rethrowing.
 */
package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.actions.processors.ITextProductEventProcessor;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseFileExpiredException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.OnExpirationStrategy;
import com.itextpdf.licensing.base.licensefile.Platform;
import com.itextpdf.licensing.base.licensefile.SendStatistics;
import com.itextpdf.licensing.base.reporting.AbstractLicenseConfigurationEvent;
import com.itextpdf.licensing.base.reporting.LicenseKeyReportingConfigurer;
import com.itextpdf.licensing.base.storage.LicenseFilesCache;
import com.itextpdf.licensing.base.storage.LicenseFilesCacheKeeper;
import com.itextpdf.licensing.base.util.LicenseFileUtil;
import com.itextpdf.licensing.base.util.SigningUtil;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an event for loading a license for some product.
 */
public final class LoadLicenseEvent extends AbstractLicenseConfigurationEvent {
    /**
     * These values should be used to pass checking corresponding fields while verifying loaded license file.
     */
    private static final String PLATFORM = "java";
    /**
     * Compared with the file's license version by exact string equality, so a file reporting
     * "1.0.1" fails with WRONG_LICENSE_FILE_VERSION.
     */
    private static final String EXPECTED_VERSION = "1.0.0";

    private static final Logger LOGGER = LoggerFactory.getLogger(LoadLicenseEvent.class);

    /**
     * Holds the file that passed validation, which can be a newer cached file rather than the
     * constructor argument; all later comparisons use this one.
     */
    private final LicenseFile licenseFile;

    /**
     * Creates a new {@link LoadLicenseEvent} instance.
     *
     * @param licenseFile a {@link LicenseFile} to load.
     */
    public LoadLicenseEvent(LicenseFile licenseFile) {
        // Validation runs here, so an invalid file makes the constructor throw and no event object
        // is created.
        this.licenseFile = getProperLicenseFile(licenseFile);
    }

    @Override
    protected void doSynchronizedAction() {
        // check whether we have a product processor for this product
        Map<String, LicenseITextProductEventProcessor> licenseProcessors = getLicenseProcessors();
        // Processors are keyed by product name, so at most one license per product is looked up
        // here.
        LicenseITextProductEventProcessor existingProcessor = licenseProcessors.get(licenseFile.getProduct());
        if (existingProcessor != null) {
            // An equal license returns without touching processors or reporting, so loading the
            // same file twice does nothing.
            if (!existingProcessor.getLicenseFile().equals(licenseFile)) {
                validateProcessorReplacement(licenseFile, existingProcessor.getLicenseFile());
            } else {
                return;
            }
        } // there is currently no processor for the license file we try to load
        else {
            // No processor exists for this product yet, so the license only has to agree with a
            // license already loaded for some other product.
            validateProcessorAdding(licenseFile, licenseProcessors);
        }
        // add the new processor, keeping the replaced one to restore it on failure
        ITextProductEventProcessor oldProcessor =
                addProcessor(new LicenseITextProductEventProcessor(licenseFile, getReportingHandler()));
        // The guard skips building the message when info logging is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(
                    MessageFormatUtil.format(
                            "A license for the product \"{0}\" was loaded successfully!",
                            licenseFile.getProduct()));
        }
        try {
            getReportingHandler().updateReportingForProduct(licenseFile.getProduct());
            LicenseKeyReportingConfigurer.overrideStatisticsSendingForProduct(
                    licenseFile.getProduct(), licenseFile.getSendStatistics() == SendStatistics.enabled);
        } catch (Exception e) {
            // A null result means no processor was registered for this product before, so removing
            // the new one restores the earlier state; otherwise the displaced processor is put
            // back.
            if (oldProcessor == null) {
                removeProcessor(licenseFile.getProduct());
            } else {
                addProcessor(oldProcessor);
            }
            // Reporting is recomputed after the rollback so that it matches the restored
            // processor, and then the original exception propagates.
            getReportingHandler().updateReportingForProduct(licenseFile.getProduct());
            throw e;
        }
    }

    /**
     * Gets the license file to load.
     *
     * @return the {@link LicenseFile} instance
     */
    LicenseFile getLicenseFile() {
        return licenseFile;
    }

    /**
     * Only a LicenseFileExpiredException triggers the cache fallback; every other validation
     * failure propagates unchanged. If the cache returns the same file, or a file whose creation
     * date is earlier than the original's, the expiry error is rethrown.
     */
    private static LicenseFile getProperLicenseFile(LicenseFile originalLicenseFile) {
        try {
            validateLicenceFile(originalLicenseFile);
            return originalLicenseFile;
        } catch (LicenseFileExpiredException ex) {
            LicenseFilesCache licenseFilesCache = LicenseFilesCacheKeeper.getLicenseFilesCache();
            LicenseFile upToDateLicenseFile = licenseFilesCache.retrieveUpToDateLicenseFile(originalLicenseFile);
            if (!originalLicenseFile.equals(upToDateLicenseFile) &&
                    LicenseFileUtil.compareLicensesByCreationDate(upToDateLicenseFile, originalLicenseFile) >= 0) {
                // The cached file goes through the full validation. An exception raised here comes
                // from inside the catch block, so it propagates to the caller rather than being
                // caught again.
                validateLicenceFile(upToDateLicenseFile);
                return upToDateLicenseFile;
            }
            // Rethrows the original exception wrapped by the expired-file exception, so callers
            // never see the wrapper type.
            throw ex.getOriginalException();
        }
    }

    /**
     * Expiry is checked before the key, so a file that is both expired and carrying the rejected
     * key takes the cache fallback first.
     */
    private static void validateLicenceFile(LicenseFile licenseFile) {
        SigningUtil.checkSignature(licenseFile);
        checkLicenseFileVersion(licenseFile);
        checkPlatform(licenseFile);
        checkExpirationDate(licenseFile);
        checkLicenseKey(licenseFile);
    }

    // Only license files of the expected format version are supported.
    private static void checkLicenseFileVersion(LicenseFile licenseFile) {
        if (!EXPECTED_VERSION.equals(licenseFile.getLicenseVersion())) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(
                            LicenseKeyExceptionMessageConstant.WRONG_LICENSE_FILE_VERSION,
                            licenseFile.getLicenseVersion()));
        }
    }

    // The test license key is rejected as a corrupted license file.
    private static void checkLicenseKey(LicenseFile licenseFile) {
        if ("TEST-LICE-NSE1-2345-6789-0123-4567-8901-2345-6789".equals(licenseFile.getKey())) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.CORRUPTED_LICENSE_FILE);
        }
    }

    private static void checkPlatform(LicenseFile licenseFile) {
        // Platform.any passes. Any other platform passes only if its string form is exactly
        // "java".
        if (Platform.any != licenseFile.getPlatform() &&
                !licenseFile.getPlatform().toString().equals(PLATFORM)) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.WRONG_PLATFORM);
        }
    }

    private static void checkExpirationDate(LicenseFile licenseFile) {
        String productName = licenseFile.getProduct();
        // The checker is created with the fail strategy, so an expired date surfaces as a
        // LicenseKeyException, which is caught below.
        ILicenseFileExpirationChecker expirationChecker =
                LicenseFileCheckerFactoryKeeper.getFactory().create(productName,
                        OnExpirationStrategy.fail, licenseFile.getExpirationDate(), null);
        try {
            expirationChecker.checkExpiration();
        } catch (LicenseKeyException ex) {
            // Wrapping marks the failure as expiry, which lets getProperLicenseFile tell it apart
            // from the other checks.
            throw new LicenseFileExpiredException(ex);
        }
    }

    private static void validateProcessorReplacement(LicenseFile newerLicense, LicenseFile licenseToReplace) {
        // A negative result means the new license was created earlier than the loaded one. Equal
        // creation dates are accepted.
        if (LicenseFileUtil.compareLicensesByCreationDate(newerLicense, licenseToReplace) < 0) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(
                            LicenseKeyExceptionMessageConstant.ATTEMPT_TO_LOAD_AN_OLDER_LICENSE,
                            newerLicense.getProduct()));
        }
        if (!areValidLicensesCompatible(newerLicense, licenseToReplace)) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(
                            LicenseKeyExceptionMessageConstant.NEW_LICENSE_IS_INCOMPATIBLE_WITH_EXISTING,
                            newerLicense.getProduct()));
        }
    }

    private static void validateProcessorAdding(LicenseFile license,
            Map<String, LicenseITextProductEventProcessor> licenseProcessors) {
        LicenseITextProductEventProcessor anotherProcessor = null;
        Iterator<Map.Entry<String, LicenseITextProductEventProcessor>> iterator =
                licenseProcessors.entrySet().iterator();
        // Only the first entry in the map's iteration order is examined, and an empty map skips
        // the check entirely. Compatibility means equality of three fields, and licenses added
        // through this event were each matched against a loaded one, so one comparison covers
        // those.
        if (iterator.hasNext()) {
            Map.Entry<String, LicenseITextProductEventProcessor> processorEntry = iterator.next();
            anotherProcessor = processorEntry.getValue();
        }
        if (anotherProcessor != null && !areValidLicensesCompatible(license, anotherProcessor.getLicenseFile())) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format(
                            LicenseKeyExceptionMessageConstant.LICENSE_IS_INCOMPATIBLE,
                            license.getProduct(), anotherProcessor.getProductName()));
        }
    }

    /**
     * Two licenses are compatible when their licensee, deployment type and event reporting are all
     * equal. For deployment type and event reporting, two nulls count as equal and a null against
     * a value counts as unequal; licensee is compared with equals on file1 directly.
     */
    private static boolean areValidLicensesCompatible(LicenseFile file1, LicenseFile file2) {
        boolean equalDeploymentType;
        if (file1.getDeploymentType() == null) {
            equalDeploymentType = file2.getDeploymentType() == null;
        } else {
            equalDeploymentType = file1.getDeploymentType().equals(file2.getDeploymentType());
        }

        boolean equalEventReporting;
        if (file1.getEventReporting() == null) {
            equalEventReporting = file2.getEventReporting() == null;
        } else {
            equalEventReporting = file1.getEventReporting().equals(file2.getEventReporting());
        }

        return file1.getLicensee().equals(file2.getLicensee()) && equalDeploymentType && equalEventReporting;
    }
}
