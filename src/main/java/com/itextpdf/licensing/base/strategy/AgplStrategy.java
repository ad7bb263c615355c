/*
 * On processing after a failure, either switches the product's license off with a warning or
 * throws LicenseKeyException. Whether processing is blocked depends only on whether the most
 * recent reported outcome was a success.
 */
package com.itextpdf.licensing.base.strategy;

import com.itextpdf.commons.actions.ProductNameConstant;
import com.itextpdf.licensing.base.LicenseKey;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class AgplStrategy implements IStrategy {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgplStrategy.class);

    private final String exceptionMessage;
    private final String switchedMessage;
    private final String productName;
    /**
     * Volatile so that a state set by onFailure or onSuccess on one thread is visible to
     * onProcessing on another. Starts true, so processing passes until the first failure.
     */
    private volatile boolean isSuccessState = true;

    public AgplStrategy(String exceptionMessage, String switchedMessage, String productName) {
        this.exceptionMessage = exceptionMessage;
        this.switchedMessage = switchedMessage;
        this.productName = productName;
    }

    @Override
    public void onFailure() {
        isSuccessState = false;
    }

    @Override
    public void onSuccess() {
        isSuccessState = true;
    }

    @Override
    public void onProcessing() {
        if (isSuccessState) {
            return;
        }

        // Known product names lose their license instead of being blocked, and any other name
        // throws. The flag stays false, so each later call repeats this until onSuccess.
        if (ProductNameConstant.PRODUCT_NAMES.contains(productName)) {
            LOGGER.warn(switchedMessage);
            LicenseKey.unloadLicenseForProduct(productName);
        } else {
            throw new LicenseKeyException(exceptionMessage);
        }
    }
}
