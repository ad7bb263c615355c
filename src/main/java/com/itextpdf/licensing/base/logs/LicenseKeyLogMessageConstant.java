/*
 * Holds the fixed text of the license key module's log messages as string constants, so callers
 * log by constant instead of repeating literals. Messages that need runtime values carry
 * positional placeholders {0} and {1}, which the caller fills in argument order, while the rest
 * are logged as they stand. The class holds nothing but these constants.
 */
package com.itextpdf.licensing.base.logs;

/**
 * Contains the log messages of the license key module.
 */
public final class LicenseKeyLogMessageConstant {
    public static final String AWS_LICENSE_SERVER_WAS_CREATED = "AWS license server was created.";
    public static final String AWS_STATISTICS_SERVER_MISSING_REMOTE_MODULE = "The 'licensing-remote' library is required for sending statistics to AWS server, but it is missing or outdated. Please add or update this library.";
    public static final String AWS_STATISTICS_SERVER_OBTAINED = "AWS statistics server is obtained for further processing.";
    public static final String AUTOMATIC_LICENSE_UPDATE_IS_NOT_AVAILABLE = "The automatic updates of license files is not available. The 'licensing-remote' library is required for this functionality, but it is missing or outdated. Please add or update this library if you need the automatic updates of license files.";
    public static final String ERROR_DURING_HTTP_REQUEST_TO_REMOTE_STORAGE = "Exception during http request to license file remote storage.";
    /**
     * {0} is the exception message, and the escaped quotes around it become part of the logged
     * text.
     */
    public static final String EXCEPTION_DURING_HEALTH_CHECK = "Exception with message \"{0}\" was thrown during the health check.";
    /**
     * {0} is the product and {1} the remaining day count, so a product name and 5 give a message
     * ending in "expires in 5 days."
     */
    public static final String LICENSE_FILE_ABOUT_TO_EXPIRE = "A license which corresponds to \"{0}\" product expires in {1} days.";
    public static final String LICENSE_FILE_HAS_EXPIRED = "A license file which corresponds to \"{0}\" product has expired.";
    public static final String LICENSE_KEY_STATIC_CONTEXT_INITIALIZED = "License key static context was initialized";
    public static final String LICENSE_WAS_LOADED = "A license for the product \"{0}\" was loaded successfully!";
    /**
     * The two literals are joined at compile time into one message, and the trailing space in the
     * first part is what separates the two sentences.
     */
    public static final String LICENSE_WAS_NOT_SET_FOR_A_PRODUCT = "There was a request to unload a license for the product \"{0}\". " +
            "However license was not loaded for the product.";
    /**
     * {0} is the limit and {1} the product, the same order as the AGPL exceed message below, so
     * one argument pair fits both.
     */
    public static final String LIMIT_HAS_EXCEEDED = "A \"{0}\" limit for product \"{1}\" has exceed.";
    public static final String LOCAL_FILE_COMPRESSION_FAILED = "Files compression failed. Exception message: {0}.";
    public static final String LOCAL_FILE_DIRECTORY_PATH_LOG = "License Key Volume reports starts saving into {0}.";
    public static final String LOCAL_FILE_INIT_FAILED = "Sequence initialization failed. Exception message: {0}.";
    public static final String LOCAL_FILE_LICENSE_SERVER_WAS_CREATED = "Local file license server was created.";
    public static final String LOCAL_FILE_READING_FAILED = "Reading from last file failed. Exception message: \"{0}\".";
    public static final String LOCAL_FILE_STATISTICS_SERVER_OBTAINED = "Local file statistics server is obtained for further processing.";
    public static final String LOCAL_FILE_SYSTEM_GOT_TEMPERED = "Current file to write has been removed during runtime.";
    public static final String LOCAL_FILE_WRITING_FAILED = "Writing to file failed. Exception message: {0}.";
    /**
     * {0} appears twice, so a single product argument fills both places.
     */
    public static final String PRODUCT_SWITCHED_TO_AGPL_VERSION =
            "A license file which corresponds to \"{0}\" product has expired. Product \"{0}\" has been switched to AGPL version.";
    public static final String PRODUCT_SWITCHED_TO_AGPL_VERSION_BECAUSE_EXCEED_LIMIT =
            "A \"{0}\" limit for \"{1}\" product has exceed. Product \"{1}\" has been switched to AGPL version.";
    /**
     * {0} names the limit and {1} the product; the reporting message below keeps that order with
     * an event type in {0}.
     */
    public static final String UNABLE_TO_CONNECT_SERVER_DURING_LIMIT_UPDATING =
            "Unable to connect to server during the limit updating. A \"{0}\" limit for \"{1}\" product was not updated.";
    public static final String UNABLE_TO_CONNECT_SERVER_DURING_REPORTING =
            "Unable to connect to server during the event reporting. A \"{0}\" event for \"{1}\" product was not reported.";
    public static final String UNABLE_TO_INTERRUPT_THREAD = "Unable to interrupt a thread.";
    /**
     * One register and one unregister message exist for each of the two hooks: the event data
     * handler and the statistics event handler.
     */
    public static final String UNABLE_TO_REGISTER_EVENT_DATA_HANDLER_SHUTDOWN_HOOK = "Unable to register event data handler shutdown hook because of security reasons.";
    public static final String UNABLE_TO_REGISTER_STATISTICS_EVENT_HANDLER_SHUTDOWN_HOOK = "Unable to register statistics event handler shutdown hook because of security reasons.";
    public static final String UNABLE_TO_UNREGISTER_EVENT_DATA_HANDLER_SHUTDOWN_HOOK = "Unable to unregister event data handler shutdown hook because of security permissions.";
    public static final String UNABLE_TO_UNREGISTER_STATISTICS_EVENT_HANDLER_SHUTDOWN_HOOK = "Unable to unregister statistics event handler shutdown hook because of security permissions.";
    public static final String UNEXPECTED_EVENT_HANDLER_SERVICE_THREAD_EXCEPTION = "Unexpected exception encountered in service thread. Shutting it down.";

    /**
     * Private and empty so the final class is never instantiated, and its members are reached only
     * statically.
     */
    private LicenseKeyLogMessageConstant() {
    }
}
