package com.itextpdf.licensing.base.strategy;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Failure strategy implementation.
 * <p>
 * A {@link LicenseKeyException} will be thrown,
 * if there are too many failures in a row without any success in between.
 */
public final class FailStrategy implements IStrategy {

    /**
     * Counts consecutive failures since the last success. The value is capped at failLimit + 1.
     */
    private final AtomicLong failCounter = new AtomicLong(0);

    private final long failLimit;

    private final String exceptionMessage;

    /**
     * Creates a strategy which throws an exception immediately
     * during first failure attempt without any success in between.
     *
     * @param exceptionMessage message for an exception in a case of failure.
     */
    public FailStrategy(String exceptionMessage) {
        this(exceptionMessage, 0);
    }

    /**
     * Creates a strategy which throws an exception immediately
     * during (failLimit + 1)-th failure attempt without any success in between.
     *
     * @param failLimit maximum allowed number of failures without any success in between.
     * @param exception message for an exception in a case of failure.
     */
    public FailStrategy(String exception, long failLimit) {
        this.failLimit = failLimit;
        this.exceptionMessage = exception;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure() {
        // Example: with failLimit 0, the first failure makes the counter 1 > 0. With failLimit 5,
        // the sixth failure makes it 6 > 5.
        long counterValue = failCounter.incrementAndGet();
        // keep the counter just above the limit so it never grows until overflow
        if (counterValue > failLimit) {
            failCounter.set(failLimit + 1);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess() {
        failCounter.set(0L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProcessing() {
        // Only processing throws, and onFailure only counts. Once over the limit, every call
        // throws until onSuccess.
        if (failCounter.get() > failLimit) {
            throw new LicenseKeyException(exceptionMessage);
        }
    }
}
