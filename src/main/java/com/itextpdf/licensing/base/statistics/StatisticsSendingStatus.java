package com.itextpdf.licensing.base.statistics;

/**
 * Whether statistics are sent for a product.
 */
public enum StatisticsSendingStatus {
    /**
     * Sent.
     */
    ENABLED,
    /**
     * Not sent.
     */
    DISABLED,
    /**
     * Sent when another product's statistics are enabled, or a loaded license sends events.
     */
    CONDITIONAL_ENABLED
}
