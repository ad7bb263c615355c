package com.itextpdf.licensing.base.strategy;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.licensefile.Limit;
import com.itextpdf.licensing.base.licensefile.LimitType;
import com.itextpdf.licensing.base.licensefile.OnExpirationStrategy;
import com.itextpdf.licensing.base.licensefile.UnavailabilityStrategy;
import com.itextpdf.licensing.base.util.LicenseFileUtil;

/**
 * Factory class for strategy creating.
 */
public final class StrategyFactory {

    /**
     * Unavailability FailStrategies tolerate 5 consecutive failures. Processing throws after the
     * sixth.
     */
    private static final int DEFAULT_FAIL_STRATEGY_ERROR_LIMIT = 5;

    private StrategyFactory() {
        // hide the constructor
    }

    /**
     * Depending on a limit parameter creates one of the strategies for usage limit exceeding.
     *
     * @param limit       limit, which defines necessity creating a strategy.
     * @param productName name of a product, which is related to the strategy.
     * @param eventType   type of an event which was provided during the exceeding.
     * @return {@link LogStrategy}, {@link FailStrategy} or {@link AgplStrategy} based on an exceeded strategy,
     * if the limit is a checked volume limit with events sent, null otherwise.
     */
    public static IStrategy createLimitExceededStrategy(Limit limit, String productName, String eventType) {
        // Only an explicit FALSE disables the strategy. Null sendEvents or checkLimits still
        // yields one.
        if (limit == null || Boolean.FALSE.equals(limit.getSendEvents())
                || Boolean.FALSE.equals(limit.getCheckLimits())) {
            return null;
        }
        // Non-volume limits return null, the same as disabled limits.
        if (!LimitType.volume.equals(limit.getLimitType())) {
            return null;
        }

        final String exceptionMsg =
                MessageFormatUtil.format("Limit \"{0}\" for product \"{1}\" has been exceeded.",
                        eventType,
                        productName);

        // Switching on a null enum throws NullPointerException before reaching default.
        switch (limit.getExceededStrategy()) {
            case log:
                // The fail limit is 0, so every failure warns.
                return new LogStrategy(MessageFormatUtil.format(
                        "A \"{0}\" limit for product \"{1}\" has exceed.",
                        eventType,
                        productName));

            case fail:
                // No failure is tolerated. After the first failure, processing throws until a
                // success.
                return new FailStrategy(exceptionMsg);

            case agpl:
                final String switchedMsg = MessageFormatUtil.format(
                        "A \"{0}\" limit for \"{1}\" product has exceed. Product \"{1}\" has been switched to AGPL version.",
                        eventType,
                        productName);

                // Product names outside PRODUCT_NAMES throw exceptionMsg instead of being
                // switched.
                return new AgplStrategy(exceptionMsg, switchedMsg, productName);
            default:
                throw new IllegalArgumentException("Invalid reporting exceeded strategy.");
        }
    }

    /**
     * Depending on an onExpiration strategy parameter creates one of the strategies for license file expiration.
     *
     * @param productName          name of a product, which is related to the strategy.
     * @param onExpirationStrategy strategy of actions, which should be done during expiration.
     * @return {@link LogStrategy}, {@link FailStrategy} or {@link AgplStrategy} based on an onExpiration strategy.
     */
    public static IStrategy createLicenseFileExpirationStrategy(String productName, OnExpirationStrategy onExpirationStrategy) {
        final String exceptionMsg = MessageFormatUtil.format("A license file which corresponds to \"{0}\" product has expired.", productName);

        final String logMsg = MessageFormatUtil.format("A license file which corresponds to \"{0}\" product has expired.", productName);

        final String switchedMsg = MessageFormatUtil.format(
                "A license file which corresponds to \"{0}\" product has expired. Product \"{0}\" has been switched to AGPL version.", productName);

        // A null strategy throws NullPointerException.
        switch (onExpirationStrategy) {
            case log:
                return new LogStrategy(logMsg);
            case fail:
                return new FailStrategy(exceptionMsg);
            // grace shares the agpl branch, so no grace period is applied on expiration.
            case grace:
            case agpl:
                return new AgplStrategy(exceptionMsg, switchedMsg, productName);
            default:
                throw new IllegalArgumentException("Invalid license file expiration strategy.");
        }
    }

    /**
     * Depending on a limit parameter creates one of the strategies for
     * situation then event reporting is unavailable.
     *
     * @param limit       limit, which defines properties of the strategy
     * @param productName name of a product, which is related to the limit and the strategy.
     * @param eventType   type of an event which was not reported.
     * @return {@link LogStrategy}, {@link FailStrategy}, {@link GraceFromLastSuccessStrategy} or {@link DoNothingStrategy}
     * based on unavailability strategy included, a {@link FailStrategy} if limit is null,
     * null if the limit disables sending events.
     */
    public static IStrategy createEventReportingUnavailabilityStrategy(Limit limit, String productName, String eventType) {
        final String logMessage =
                MessageFormatUtil.format("Unable to connect to server during the event reporting. A \"{0}\" event for \"{1}\" product was not reported.",
                        eventType,
                        productName);

        final String exceptionMessage = MessageFormatUtil.format(
                "Unable to connect to server during the event reporting. A \"{0}\" event for \"{1}\" product was not reported.",
                eventType,
                productName);

        // Same construction as limit updating; only the message texts differ.
        return createUnavailabilityStrategy(limit, logMessage, exceptionMessage);
    }

    /**
     * Depending on a limit parameter creates one of the strategies for
     * situation then limit updating is unavailable.
     *
     * @param limit       limit, which defines properties of the strategy
     * @param productName name of a product, which is related to the limit and the strategy.
     * @param eventType   type of an event for a limit which was not updated.
     * @return {@link LogStrategy}, {@link FailStrategy}, {@link GraceFromLastSuccessStrategy} or {@link DoNothingStrategy}
     * based on unavailability strategy included, a {@link FailStrategy} if limit is null,
     * null if the limit disables sending events.
     */
    public static IStrategy createLimitUpdatingUnavailabilityStrategy(Limit limit,
                                                                      String productName,
                                                                      String eventType) {
        final String logMessage =
                MessageFormatUtil.format("Unable to connect to server during the limit updating. A \"{0}\" limit for \"{1}\" product was not updated.",
                        eventType,
                        productName);

        final String exceptionMessage =
                MessageFormatUtil.format("Unable to connect to server during the limit updating. A \"{0}\" limit for \"{1}\" product was not updated.",
                        eventType,
                        productName);

        return createUnavailabilityStrategy(limit, logMessage, exceptionMessage);
    }

    private static IStrategy createUnavailabilityStrategy(Limit limit,
                                                          String logMessage,
                                                          String exceptionMessage) {
        // A null limit gives a failing strategy here, unlike createLimitExceededStrategy, which
        // returns null for it.
        if (limit == null) {
            return new FailStrategy(exceptionMessage, DEFAULT_FAIL_STRATEGY_ERROR_LIMIT);
        }

        // Only an explicit FALSE returns null. checkLimits is not consulted here.
        if (Boolean.FALSE.equals(limit.getSendEvents())) {
            return null;
        }

        final UnavailabilityStrategy unavailabilityStrategy = limit.getUnavailabilityStrategy();
        // A null unavailability strategy throws NullPointerException.
        switch (unavailabilityStrategy) {
            case log:
                return new LogStrategy(logMessage);

            case grace:
                // Within the grace period since the last success, failures only log. After it,
                // they count toward the fail limit. Example: with a grace period of one hour and
                // no success since creation, failures only warn during the first hour. After that,
                // the sixth failure makes processing throw.
                return new GraceFromLastSuccessStrategy(
                        new LogStrategy(logMessage),
                        new FailStrategy(exceptionMessage, DEFAULT_FAIL_STRATEGY_ERROR_LIMIT),
                        LicenseFileUtil.parseGracePeriodStrToMilliseconds(limit.getGracePeriod()));

            case proceed:
                // Never logs and never blocks.
                return new DoNothingStrategy();

            case fail:
                return new FailStrategy(exceptionMessage, DEFAULT_FAIL_STRATEGY_ERROR_LIMIT);
            default:
                throw new IllegalArgumentException("Invalid reporting unavailability strategy.");
        }
    }
}
