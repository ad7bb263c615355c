package com.itextpdf.licensing.base.exceptions;

/**
 * Wraps the exception of a license file's expiration check, so the expiration can be told apart
 * from the other validation failures.
 */
public class LicenseFileExpiredException extends LicenseKeyException {

    private final LicenseKeyException originalException;

    public LicenseFileExpiredException(LicenseKeyException originalException) {
        super(originalException.getMessage(), originalException);
        this.originalException = originalException;
    }

    /**
     * Gets the exception of the expiration check.
     *
     * @return the wrapped exception
     */
    public LicenseKeyException getOriginalException() {
        return originalException;
    }
}
