package com.itextpdf.licensing.base.reporting;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.utils.FileUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.LicenseKeyProductData;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.EventReporting;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.statistics.LicensingUsageStatisticsEvent;
import com.itextpdf.licensing.base.statistics.ProductVersionStatisticsEvent;
import com.itextpdf.licensing.base.statistics.StatisticsSendingStatus;
import com.itextpdf.licensing.base.util.LicenseFileUtil;
import com.itextpdf.licensing.base.util.PortingUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class used for configuring volume reporting mode.
 */
public final class LicenseKeyReportingConfigurer {

    /**
     * Remote reporting type allows reporting product usage (events) to remote (AWS) server.
     */
    public static final String REMOTE_REPORTING_TYPE = "remote";

    /**
     * Local reporting type allows reporting product usage (events) to specified local directory.
     */
    public static final String LOCAL_REPORTING_TYPE = "local";

    /**
     * The environment variable is read only when the property is absent or names a type outside
     * ALL_REPORTING_TYPES_SET.
     */
    private static final String REPORTING_TYPE_ENVIRONMENT_VARIABLE_NAME =
            "ITEXT_LICENSE_VOLUME_REPORTING_TYPE";
    private static final String REPORTING_TYPE_PROPERTY_NAME =
            "itext.license.volume.reporting.type";

    private static final String LOCAL_FILE_DIR_PATH_ENVIRONMENT_VARIABLE_NAME =
            "ITEXT_LICENSE_VOLUME_REPORTING_DIRECTORY";
    private static final String LOCAL_FILE_DIR_PATH_PROPERTY_NAME =
            "itext.license.volume.reporting.directory";

    /**
     * Every type this class knows. A configured string outside this set is treated as unset rather
     * than as an error.
     */
    private static final Set<String> ALL_REPORTING_TYPES_SET =
            Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
                    REMOTE_REPORTING_TYPE, LOCAL_REPORTING_TYPE)));
    private static final String DEFAULT_REPORTING_TYPE = REMOTE_REPORTING_TYPE;

    /**
     * Held only while allowedReportingTypes is cleared and refilled in updateLicenseData.
     */
    private static final Object SYNC_LOCK = new Object();

    /**
     * Values set through the API. A null value means the getters fall back to the property and
     * then the environment variable.
     */
    private static String reportingType = null;
    private static String localFileDir = null;

    /**
     * Starts with every known type until updateLicenseData narrows it to the types the loaded
     * license allows.
     */
    private static final Set<String> allowedReportingTypes =
            new HashSet<>(ALL_REPORTING_TYPES_SET);
    /**
     * Products missing from this map count as disabled, because isStatisticsEnabledForProduct
     * returns false for a null status.
     */
    private static final Map<String, StatisticsSendingStatus> statisticsSendingStatusForProduct =
            new ConcurrentHashMap<>();

    static {
        // Seeds the own product as CONDITIONAL_ENABLED. Its statistics then follow other products'
        // opt-ins and license limits.
        setDefaultStatisticsSendingStatus();
    }

    private LicenseKeyReportingConfigurer() {
    }

    /**
     * Method which should be called to configure volume reporting via remote AWS server.
     */
    public static void useRemoteReporting() {
        tryUpdateReporting(REMOTE_REPORTING_TYPE, null);
    }

    /**
     * Method which should be called to configure volume reporting to the given directory on local disk.
     *
     * @param directoryToWritePath path of the directory where report files will be written. Both relative
     *                             and absolute paths are possible, but it is recommended to use an absolute
     *                             path. If your product's working directory is going to change, all files will
     *                             still be put together. You can pass null as directoryToWritePath argument value,
     *                             in this case the directory from the property or environment variable will be used.
     */
    public static void useLocalReporting(String directoryToWritePath) {
        // A null path skips validation here. The directory is resolved and checked later by
        // getLocalFileRootDir from the property or environment variable.
        if (null != directoryToWritePath) {
            try {
                checkLocalFileReportingDirectory(directoryToWritePath);
            } catch (Exception e) {
                // Any directory failure is reported to the caller as a bad argument. The stored
                // configuration is left unchanged in that case.
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        tryUpdateReporting(LOCAL_REPORTING_TYPE, directoryToWritePath);
    }

    /**
     * Method which resets API configuration of volume reporting mode.
     */
    public static void resetApiConfiguration() {
        // Clearing both API values makes the getters fall back to the property and environment
        // variable again.
        tryUpdateReporting(null, null);
    }

    /**
     * Method which obtains reporting type.
     * The order of fallback by default is: API -> Property -> Env variable.
     *
     * @return the configured reporting type.
     *
     * @throws LicenseKeyException if the collection of allowed reporting types is empty or the chosen
     *                             reporting type is not allowed by the current license.
     */
    public static ReportingType getReportingType() {
        String chosenType;
        if (reportingType != null) {
            chosenType = reportingType;
        } else {
            chosenType = SystemUtil.getPropertyOrEnvironmentVariable(REPORTING_TYPE_PROPERTY_NAME);
            // An unknown type in the property is ignored, and the environment variable is
            // consulted instead.
            if (chosenType == null || isIncorrectReportingTypeStr(chosenType)) {
                chosenType = SystemUtil.getPropertyOrEnvironmentVariable(REPORTING_TYPE_ENVIRONMENT_VARIABLE_NAME);
            }
            // When no source gives a known type, remote is preferred if the license allows it,
            // otherwise any allowed type is used. For example, a license allowing only local
            // yields "local".
            if (chosenType == null || isIncorrectReportingTypeStr(chosenType)) {
                if (allowedReportingTypes.isEmpty()) {
                    throw new LicenseKeyException("Available reporting types collection is empty.");
                }
                chosenType = allowedReportingTypes.contains(DEFAULT_REPORTING_TYPE) ?
                        DEFAULT_REPORTING_TYPE : (String) allowedReportingTypes.toArray()[0];
            }
        }

        // This check also applies to API values, so an API type that the license does not allow
        // throws here instead of falling back.
        if (!allowedReportingTypes.contains(chosenType)) {
            throw new LicenseKeyException(
                    MessageFormatUtil.format("Your current license does not allow reporting type {0}.",
                            chosenType));
        }

        return LicenseFileUtil.parseStringToReportingType(chosenType);
    }

    /**
     * Method which obtains local file reporting root directory path.
     * The order of fallback by default is: API -> Property -> Env variable.
     *
     * @return path of the Directory where you want the report files to be written via local file reporting.
     *
     * @throws LicenseKeyException if it is not specified either by API, or in Property, or in Environment Variable;
     *                             also if this directory is not created and it cannot be created by this method,
     *                             or if it is not readable and writable.
     */
    public static String getLocalFileRootDir() {
        // The API value wins, then the property, then the environment variable. A null result
        // makes the check below throw.
        String resultPath = localFileDir;
        if (resultPath == null) {
            resultPath = SystemUtil.getPropertyOrEnvironmentVariable(LOCAL_FILE_DIR_PATH_PROPERTY_NAME);
        }
        if (resultPath == null) {
            resultPath = SystemUtil.getPropertyOrEnvironmentVariable(LOCAL_FILE_DIR_PATH_ENVIRONMENT_VARIABLE_NAME);
        }
        // This check may create the directory on disk, and it runs on every lookup.
        checkLocalFileReportingDirectory(resultPath);
        return resultPath;
    }

    /**
     * Method which determines whether statistics (AWS/local file) reporting is allowed for product with given name.
     *
     * <p>
     * Returns <b>true</b> if sending was explicitly enabled for the given product, or if the product is
     * conditionally enabled and either sending was explicitly enabled for any product or any limit of a
     * loaded license file allows sending events. Otherwise returns <b>false</b>.
     *
     * @param productName name of the product, which is being checked for the possibility of sending statistics.
     * @return true if sending statistics for the given product is allowed, otherwise - false.
     */
    public static boolean isStatisticsEnabledForProduct(final String productName) {
        StatisticsSendingStatus sendingStatusForProduct = statisticsSendingStatusForProduct.get(productName);

        // An explicit enable for this product wins at once. DISABLED and unknown products fall
        // through to false.
        if (sendingStatusForProduct == StatisticsSendingStatus.ENABLED) {
            return true;
        }
        if (sendingStatusForProduct == StatisticsSendingStatus.CONDITIONAL_ENABLED) {
            // An explicit opt-in for any product also switches on conditionally enabled ones.
            for (StatisticsSendingStatus status : statisticsSendingStatusForProduct.values()) {
                if (status == StatisticsSendingStatus.ENABLED) {
                    return true;
                }
            }

            // Otherwise, any limit in any loaded license with sendEvents TRUE enables sending. A
            // null sendEvents counts as false.
            for (LicenseFile loadedLicense : LicenseFileService.getLicenseFiles()) {
                Map<String, Limit> limits = loadedLicense.getLimits();

                if (limits != null) {
                    for (Limit limit : limits.values()) {
                        if (limit != null && Boolean.TRUE.equals(limit.getSendEvents())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Set status of statistics sending for the product the name of which is given.
     *
     * @param productName name of the product for which the status is being changed.
     * @param sendStatistics <b>true</b> if it should be possible to send statistics, otherwise <b>false</b>
     */
    public static void overrideStatisticsSendingForProduct(final String productName,
            final boolean sendStatistics) {
        final StatisticsSendingStatus statusToSet = sendStatistics
                ? StatisticsSendingStatus.ENABLED
                : StatisticsSendingStatus.DISABLED;
        // This replaces the default CONDITIONAL_ENABLED entry too. Only
        // setDefaultStatisticsSendingStatus restores it.
        statisticsSendingStatusForProduct.put(productName, statusToSet);

        // Enabling emits usage and version events immediately. Disabling emits nothing.
        if (sendStatistics) {
            EventManager.getInstance().onEvent(
                    new LicensingUsageStatisticsEvent(LicenseKeyProductData.getInstance()));
            EventManager.getInstance().onEvent(
                    new ProductVersionStatisticsEvent(LicenseKeyProductData.getInstance()));
        }
    }

    /**
     * A null reporting section or a null type list means no restriction. An empty list leaves the
     * set empty, which makes getReportingType throw.
     */
    static void updateLicenseData(EventReporting eventReporting) {
        synchronized (SYNC_LOCK) {
            // Clearing and refilling happen under the lock so that two concurrent updates do not
            // merge their types.
            allowedReportingTypes.clear();

            if (eventReporting == null || eventReporting.getReportingType() == null) {
                allowedReportingTypes.addAll(ALL_REPORTING_TYPES_SET);
            } else {
                for (ReportingType reportingType : eventReporting.getReportingType()) {
                    allowedReportingTypes.add(reportingType.toString());
                }
            }
        }
    }

    /**
     * Drops all overrides, including explicit ones, and leaves only the own product as
     * conditionally enabled.
     */
    static void setDefaultStatisticsSendingStatus() {
        statisticsSendingStatusForProduct.clear();
        statisticsSendingStatusForProduct.put(LicenseKeyProductData.getInstance().getProductName(),
                StatisticsSendingStatus.CONDITIONAL_ENABLED);
    }

    private static boolean isIncorrectReportingTypeStr(String reportingType) {
        return !ALL_REPORTING_TYPES_SET.contains(reportingType);
    }

    /**
     * Throws LicenseKeyException on a null path, a path that is not a directory, or a directory
     * without read and write access.
     */
    private static void checkLocalFileReportingDirectory(String path) {
        if (path == null) {
            throw new LicenseKeyException(
                    LicenseKeyExceptionMessageConstant.MISSING_LOCAL_FILE_ROOT_DIRECTORY);
        }

        // The directory is created before the checks, so a path that does not exist yet still
        // passes.
        FileUtil.createDirectories(path);

        if (!FileUtil.directoryExists(path) || !PortingUtils.canReadAndWriteInDirectory(path)) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.INVALID_LOCAL_FILE_ROOT_DIRECTORY);
        }
    }

    /**
     * The new values are stored before the handler update runs. On any failure both values are
     * restored and the exception is rethrown, so a rejected configuration leaves the previous one
     * in force.
     */
    private static void tryUpdateReporting(String reportingTypeToSet, String localFileDirToSet) {
        String oldReportingType = reportingType;
        String oldLocalFileDir = localFileDir;
        reportingType = reportingTypeToSet;
        localFileDir = localFileDirToSet;
        try {
            ReportingHandlerKeeper.getReportingHandler().updateReportingConfig();
            EventManager.getInstance().onEvent(
                    new LicensingUsageStatisticsEvent(LicenseKeyProductData.getInstance()));
            EventManager.getInstance().onEvent(
                    new ProductVersionStatisticsEvent(LicenseKeyProductData.getInstance()));
        } catch (Exception e) {
            // Restore the previous configuration if the new one could not be applied.
            localFileDir = oldLocalFileDir;
            reportingType = oldReportingType;
            throw e;
        }
    }
}
