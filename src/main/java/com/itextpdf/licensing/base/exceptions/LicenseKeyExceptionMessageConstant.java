package com.itextpdf.licensing.base.exceptions;

/**
 * Class containing constants of exception messages for the licensing functionality.
 */
public final class LicenseKeyExceptionMessageConstant {
    /**
     * Message indicating that some events are forbidden.
     * <p>
     * MESSAGE {@code "Event with type \"{0}\" for product \"{1}\" is forbidden."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String EVENT_IS_FORBIDDEN =
            "Event with type \"{0}\" for product \"{1}\" is forbidden.";

    /**
     * Message indicating that the certificate is not found.
     * <p>
     * MESSAGE {@code "Certificate not found."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String CERTIFICATE_NOT_FOUND = "Certificate not found.";

    /**
     * Message indicating that this is util event for internal usage.
     * <p>
     * MESSAGE {@code "This is util event for internal usage."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INTERNAL_USAGE_UTIL_EVENT =
            "This is util event for internal usage.";

    /**
     * Message indicating that the format of the old license is invalid.
     * <p>
     * MESSAGE {@code "Looks like you are trying to load the old xml-based license. The new iText modules require updated license in json format. If you have any further questions, please contact our support team: https://vendor.example/support"}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String OLD_LICENSE_FORMAT =
            "Looks like you are trying to load the old xml-based license. The new iText modules require updated license in json format. If you have any further questions, please contact our support team: https://vendor.example/support";

    /**
     * Message indicating that it is impossible to get license file limits.
     * <p>
     * MESSAGE {@code "Unable to get license file limits."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_GET_LICENSE_LIMITS =
            "Unable to get license file limits.";

    /**
     * Message indicating that the specified local file reporting root directory is invalid.
     * <p>
     * MESSAGE {@code "Specified local file reporting root directory is invalid."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_LOCAL_FILE_ROOT_DIRECTORY =
            "Specified local file reporting root directory is invalid.";

    /**
     * Message indicating that the specified reporting type is invalid.
     * <p>
     * MESSAGE {@code "Invalid reporting type."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_REPORTING_TYPE =
            "Invalid reporting type.";

    /**
     * Message indicating that the available collection of reporting types is empty.
     * <p>
     * MESSAGE {@code "Available reporting types collection is empty."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String NO_AVAILABLE_REPORTING_TYPES_SPECIFIED =
            "Available reporting types collection is empty.";

    /**
     * Message indicating that the collection of events cannot be null.
     * <p>
     * MESSAGE {@code "Events can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String EVENTS_CAN_NOT_BE_NULL =
            "Events can not be null.";

    /**
     * Message indicating that some events are remaining.
     * <p>
     * MESSAGE {@code "Unable to extract remaining events for \"{0}\" type of event \"{1}\" product."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_EXTRACT_REMAINING_EVENTS =
            "Unable to extract remaining events for \"{0}\" type of event \"{1}\" product.";

    /**
     * Message indicating that a report file exists, but it is empty.
     * <p>
     * MESSAGE {@code "Unable to parse empty report file."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_PARSE_EMPTY_REPORT_FILE =
            "Unable to parse empty report file.";

    /**
     * Message indicating that metadata is broken and cannot be properly deserialized.
     * <p>
     * MESSAGE {@code "Unable to deserialize metadata from report file."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_DESERIALIZE_METADATA =
            "Unable to deserialize metadata from report file.";

    /**
     * Message indicating that a specific line of data from the report file is broken and cannot be deserialized.
     * <p>
     * MESSAGE {@code "Unable to deserialize report file data line."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_DESERIALIZE_DATA_LINE =
            "Unable to deserialize report file data line.";

    /**
     * Message indicating that this version of license file is not supported and the update might be necessary.
     * <p>
     * MESSAGE {@code "This version {0} of license file is not supported. Try to update your license-key library."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String WRONG_LICENSE_FILE_VERSION =
            "This version {0} of license file is not supported. Try to update your license-key library.";

    /**
     * Message indicating that limit for the specific product was not found and cannot be properly updated.
     * <p>
     * MESSAGE {@code "Can not find limit for product \"{0}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String CAN_NOT_FIND_LIMIT_FOR_PRODUCT =
            "Can not find limit for product \"{0}\".";

    /**
     * Message indicating that license file has expired.
     * <p>
     * MESSAGE {@code "A license file which corresponds to \"{0}\" product has expired."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_FILE_HAS_EXPIRED =
            "A license file which corresponds to \"{0}\" product has expired.";

    /**
     * Message indicating that the key cannot be null.
     * <p>
     * MESSAGE {@code "License file key can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_FILE_KEY_CAN_NOT_BE_NULL =
            "License file key can not be null.";

    /**
     * Message indicating that a license file cannot be null.
     * <p>
     * MESSAGE {@code "License file can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_FILE_CAN_NOT_BE_NULL =
            "License file can not be null.";

    /**
     * Message indicating that metrics of used events reached some limits.
     * <p>
     * MESSAGE {@code "Limit \"{0}\" for product \"{1}\" has been exceeded."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LIMIT_HAS_EXCEEDED =
            "Limit \"{0}\" for product \"{1}\" has been exceeded.";

    /**
     * Message indicating that license file has been reloaded.
     * <p>
     * MESSAGE {@code "License file for \"{0}\" product has been reloaded."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_FILE_HAS_BEEN_RELOADED =
            "License file for \"{0}\" product has been reloaded.";

    /**
     * Message indicating that license file has not been loaded.
     * <p>
     * MESSAGE {@code "License file not loaded."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_FILE_NOT_LOADED =
            "License file not loaded.";

    /**
     * Message indicating that product name cannot be null.
     * <p>
     * MESSAGE {@code "Product name can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String PRODUCT_NAME_CAN_NOT_BE_NULL =
            "Product name can not be null.";

    /**
     * Message indicating that the collections of limits cannot be null.
     * <p>
     * MESSAGE {@code "Limits can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LIMITS_CAN_NOT_BE_NULL =
            "Limits can not be null.";

    /**
     * Message indicating that the collection of left limits cannot be null.
     * <p>
     * MESSAGE {@code "Left limits can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LEFT_LIMITS_CAN_NOT_BE_NULL =
            "Left limits can not be null.";

    /**
     * Message indicating that a limit was not updated because the server could not be reached.
     * <p>
     * MESSAGE {@code "Unable to connect to server during the limit updating. A \"{0}\" limit for \"{1}\" product was not updated."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_CONNECT_SERVER_DURING_LIMIT_UPDATING =
            "Unable to connect to server during the limit updating. A \"{0}\" limit for \"{1}\" product was not updated.";

    /**
     * Message indicating that incorrect version of remote module.
     * <p>
     * MESSAGE {@code "Version \"{0}\" of licensing remote module of iText does not match version \"{1}\" of licensing base module."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSING_REMOTE_VERSION_DOES_NOT_MATCH =
            "Version \"{0}\" of licensing remote module of iText does not match version \"{1}\" of licensing base module.";

    /**
     * Message indicating that minimal compatible version of licensing base module was not found or is invalid.
     * <p>
     * MESSAGE {@code "Your current licensing base module version \"{0}\" does not corresponds minimal compatible version \"{1}\" for your product"}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSING_BASE_MODULE_SHOULD_BE_UPDATED =
            "Your current licensing base module version \"{0}\" does not corresponds minimal compatible version \"{1}\" for your product";

    /**
     * Message indicating that there is validation version of commons module.
     * <p>
     * MESSAGE {@code "Version \"{0}\" of commons module of iText does not match minimal expected version \"{1}.{2}.{3}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String COMMONS_VERSION_DOES_NOT_MATCH =
            "Version \"{0}\" of commons module of iText does not match minimal expected version \"{1}.{2}.{3}\".";

    /**
     * Message indicating that there are compatibility issues with licensed products.
     * <p>
     * MESSAGE {@code "License for iText Core has not been loaded. Please make sure to load iText Core license before loading license files for add-ons."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String CORE_LICENSE_IS_NOT_LOADED =
            "License for iText Core has not been loaded. Please make sure to load iText Core license before loading license files for add-ons.";

    /**
     * Message indicating that library was unable to report usage to local server.
     * <p>
     * MESSAGE {@code "Unable to write usage to the local server."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_WRITE_USAGE_TO_LOCAL_SERVER =
            "Unable to write usage to the local server.";

    /**
     * Message indicating that the event date cannot be null.
     * <p>
     * MESSAGE {@code "Event time can not be null."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String EVENT_TIME_CAN_NOT_BE_NULL =
            "Event time can not be null.";

    /**
     * Message indicating that an event was not reported because the server could not be reached.
     * <p>
     * MESSAGE {@code "Unable to connect to server during the event reporting. A \"{0}\" event for \"{1}\" product was not reported."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNABLE_TO_CONNECT_SERVER_DURING_REPORTING =
            "Unable to connect to server during the event reporting. A \"{0}\" event for \"{1}\" product was not reported.";

    /**
     * Message indicating that the event version is invalid.
     * <p>
     * MESSAGE {@code "Invalid event version."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_EVENT_VERSION =
            "Invalid event version.";

    /**
     * Message indicating that major version of product does not match to the supported version from license file.
     * <p>
     * MESSAGE {@code "Major version \"{0}\" of product \"{1}\" doesn't match to supported version \"{2}\" from license file."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String MAJOR_VERSION_DOES_NOT_MATCH =
            "Major version \"{0}\" of product \"{1}\" doesn't match to supported version \"{2}\" from license file.";

    /**
     * Message indicating that minor version of product does not match to the supported version from license file.
     * <p>
     * MESSAGE {@code "Minor version \"{0}\" of product \"{1}\" doesn't match to supported version \"{2}\" from license file."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String MINOR_VERSION_DOES_NOT_MATCH =
            "Minor version \"{0}\" of product \"{1}\" doesn't match to supported version \"{2}\" from license file.";

    /**
     * Message indicating that grace period cannot be parsed.
     * <p>
     * MESSAGE {@code "Unable to parse grace period \"{0}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_GRACE_PERIOD_FORMAT =
            "Unable to parse grace period \"{0}\".";

    /**
     * Message indicating that the signature is corrupted.
     * <p>
     * MESSAGE {@code "Signature was corrupted."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String CORRUPTED_SIGNATURE =
            "Signature was corrupted.";

    /**
     * Message indicating that licensing remote module is not present or can not be loaded.
     * <p>
     * MESSAGE {@code "The 'licensing-remote' module which is required for sending events to AWS server may be missing or outdated. Please ensure that you have added the appropriate version of this module and that all its transitive dependencies are also available. If you continue to get this exception, please contact our support at 'https://vendor.example/support'."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String REMOTE_REPORTING_MISSING_REMOTE_MODULE =
            "The 'licensing-remote' module which is required for sending events to AWS server may be missing or outdated. Please ensure that you have added the appropriate version of this module and that all its transitive dependencies are also available. If you continue to get this exception, please contact our support at 'https://vendor.example/support'.";

    /**
     * Exception indicating that statistics cannot be enabled or disabled for licensekey module itself.
     * Licensekey statistics is considered enabled if statistics is enabled for at least one module for which
     * license file is loaded. Otherwise it is considered disabled.
     * <p>
     * MESSAGE {@code "Statistics cannot be enabled or disabled for licensekey module itself. Licensekey statistics is considered enabled if statistics is enabled for at least one module for which license file is loaded. Otherwise it is considered disabled."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    @Deprecated
    public static final String STATISTICS_CANNOT_BE_ENABLED_FOR_LICENSEKEY =
            "Statistics cannot be enabled or disabled for licensekey module itself. Licensekey statistics is considered enabled if statistics is enabled for at least one module for which license file is loaded. Otherwise it is considered disabled.";

    /**
     * Exception indicating that reporting is forbidden by your license.
     * <p>
     * MESSAGE {@code "Your current license does not allow reporting type {0}."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_DOES_NOT_ALLOW_REPORTING_TYPE =
            "Your current license does not allow reporting type {0}.";

    /**
     * Exception indicating that reporting is forbidden, because using local file reporting without specified reports root directory is forbidden.
     * <p>
     * MESSAGE {@code "Using local file reporting without specified reports root directory is forbidden."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String MISSING_LOCAL_FILE_ROOT_DIRECTORY =
            "Using local file reporting without specified reports root directory is forbidden.";

    /**
     * Exception indicating that remote server for reporting is unavailable.
     * <p>
     * MESSAGE {@code "Cannot send data to remote reporting server"}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String REMOTE_REPORTING_HEALTH_CHECK_FAILED =
            "Cannot send data to remote reporting server";

    /**
     * Exception indicating that the health check failed to write its data.
     * <p>
     * MESSAGE {@code "Health check writing failed. Exception message: \"{0}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String HEALTH_CHECK_WRITING_FAILED =
            "Health check writing failed. Exception message: \"{0}\".";

    /**
     * Exception indicating that expiration strategy is invalid.
     * <p>
     * MESSAGE {@code "Invalid license file expiration strategy."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_EXPIRATION_STRATEGY =
            "Invalid license file expiration strategy.";

    /**
     * Exception indicating that reporting exceeded rule type is invalid.
     * <p>
     * MESSAGE {@code "Invalid reporting exceeded strategy."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_REPORTING_EXCEEDED_STRATEGY =
            "Invalid reporting exceeded strategy.";

    /**
     * Exception indicating that reporting unavailability type is invalid.
     * <p>
     * MESSAGE {@code "Invalid reporting unavailability strategy."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_REPORTING_UNAVAILABILITY_STRATEGY =
            "Invalid reporting unavailability strategy.";

    /**
     * Exception indicating that public key is invalid.
     * <p>
     * MESSAGE {@code "Invalid public key."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_PUBLIC_KEY =
            "Invalid public key.";

    /**
     * Exception indicating that license file has corrupted key.
     * <p>
     * MESSAGE {@code "License file was corrupted."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String CORRUPTED_LICENSE_FILE =
            "License file was corrupted.";

    /**
     * Exception indicating that license file is not compatible with the current platform.
     * <p>
     * MESSAGE {@code "The license file is not compatible with your current platform."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String WRONG_PLATFORM =
            "The license file is not compatible with your current platform.";

    /**
     * Exception indicating that LicenseKey received unexpected license type.
     * <p>
     * MESSAGE {@code "Unexpected license type \"{0}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNEXPECTED_LICENSE_TYPE =
            "Unexpected license type \"{0}\".";

    /**
     * Exception indicating that LicenseKey received unexpected limit type.
     * <p>
     * MESSAGE {@code "Unexpected limit type \"{0}\"."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String UNEXPECTED_LIMIT_TYPE = "Unexpected limit type \"{0}\".";

    /**
     * Exception indicating that the license file has an invalid expiration date.
     * <p>
     * MESSAGE {@code "Invalid expire date for license file which corresponds to \"{0}\" product."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String INVALID_LICENSE_FILE_EXPIRE_DATE = "Invalid expire date for license file which corresponds to \"{0}\" product.";

    /**
     * Exception indicating that a license for the specified product were already loaded.
     * <p>
     * MESSAGE {@code "Already set license for the product \"{0}\" was created later then the license you tried to load. Typically iText uses the latest license for its work. If required, please unload the existing license and then load a new one."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String ATTEMPT_TO_LOAD_AN_OLDER_LICENSE = "Already set license for the product \"{0}\" was created later then the license you tried to load. Typically iText uses the latest license for its work. If required, please unload the existing license and then load a new one.";

    /**
     * Exception indicating that the license for the specified product is incompatible with the already loaded license.
     * <p>
     * MESSAGE {@code "A license for the product \"{0}\" was not loaded as your license is not compatible with the already loaded license for the product \"{1}\". Compatible licenses should have same licensee info, the same deployment type and same event reporting set up."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String LICENSE_IS_INCOMPATIBLE = "A license for the product \"{0}\" was not loaded as your license is not compatible with the already loaded license for the product \"{1}\". Compatible licenses should have same licensee info, the same deployment type and same event reporting set up.";

    /**
     * Exception indicating that the new license is incompatible with a corresponding existing license for the same product 
     * which has been loaded already.
     * <p>
     * MESSAGE {@code "A license for the product \"{0}\" was not loaded as your license is not compatible with the already loaded license for this product. Compatible licenses should have same licensee info, the same deployment type and same event reporting set up."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String NEW_LICENSE_IS_INCOMPATIBLE_WITH_EXISTING = "A license for the product \"{0}\" was not loaded as your license is not compatible with the already loaded license for this product. Compatible licenses should have same licensee info, the same deployment type and same event reporting set up.";

    /**
     * Exception indicating that a PdfOcr-OnnxTr license is no longer accepted.
     * <p>
     * MESSAGE {@code "PdfOcr-OnnxTr has been replaced by PdfOcr-Onnx, please contact sales@vendor.example to obtain a compatible license."}
     */
    @SuppressWarnings("checkstyle:MemberName")
    public static final String PDF_OCR_ONNXTR_HAS_BEEN_REPLACED = "PdfOcr-OnnxTr has been replaced by PdfOcr-Onnx, please contact sales@vendor.example to obtain a compatible license.";

    /**
     * The private constructor prevents instances, since the class only holds message constants.
     * Templates with placeholders are filled in argument order through MessageFormatUtil.format at
     * the throw sites. For example, LICENSE_IS_INCOMPATIBLE takes the product being loaded as {0}
     * and the already loaded product as {1}, matching the order validateProcessorAdding passes
     * them. WRONG_LICENSE_FILE_VERSION takes the file's declared version as {0}, so a file
     * declaring "2.0.0" produces "This version 2.0.0 of license file is not supported."
     */
    private LicenseKeyExceptionMessageConstant() {
    }
}
