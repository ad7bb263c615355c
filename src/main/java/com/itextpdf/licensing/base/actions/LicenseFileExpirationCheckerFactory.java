package com.itextpdf.licensing.base.actions;

import com.itextpdf.commons.utils.DateTimeUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.OnExpirationStrategy;
import com.itextpdf.licensing.base.strategy.IStrategy;
import com.itextpdf.licensing.base.strategy.StrategyFactory;

import java.util.Calendar;
import java.util.Date;

/**
 * Creates the checkers of license file expiration.
 */
final class LicenseFileExpirationCheckerFactory {

    /**
     * Creates a checker of one license file.
     *
     * @param productName          product of the license file
     * @param onExpirationStrategy strategy applied once the license file has expired
     * @param expirationDate       expiration date, in the default date pattern
     * @param checkTime            time the expiration is checked against; null means the time of
     *                             each check
     * @return the checker
     */
    ILicenseFileExpirationChecker create(String productName, OnExpirationStrategy onExpirationStrategy,
            String expirationDate, Date checkTime) {
        return () -> {
            Date expiration;
            try {
                expiration = DateTimeUtil.parseWithDefaultPattern(expirationDate);
            } catch (Exception e) {
                throw new LicenseKeyException(MessageFormatUtil.format(
                        LicenseKeyExceptionMessageConstant.INVALID_LICENSE_FILE_EXPIRE_DATE, productName), e);
            }
            // The license is valid through its expiration date, so it expires when the next day starts.
            Calendar expirationEnd = Calendar.getInstance();
            expirationEnd.setTime(expiration);
            expirationEnd.add(Calendar.DATE, 1);
            Date now = checkTime == null ? DateTimeUtil.getCurrentTimeDate() : checkTime;
            if (!now.before(expirationEnd.getTime())) {
                IStrategy strategy = StrategyFactory.createLicenseFileExpirationStrategy(productName,
                        onExpirationStrategy);
                strategy.onFailure();
                strategy.onProcessing();
            }
        };
    }
}
