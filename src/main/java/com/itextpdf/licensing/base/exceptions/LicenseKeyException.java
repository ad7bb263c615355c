package com.itextpdf.licensing.base.exceptions;

/**
 * Exception thrown by the licensing functionality. It is unchecked, so callers of the products
 * need not declare it.
 */
public class LicenseKeyException extends RuntimeException {

    public LicenseKeyException(String message) {
        super(message);
    }

    public LicenseKeyException(String message, Throwable cause) {
        super(message, cause);
    }
}
