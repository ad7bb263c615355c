package com.itextpdf.licensing.base.strategy;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log strategy implementation.
 * <p>
 * A warning log message will appear,
 * if there are too many failures in a row without any success in between.
 */
public final class LogStrategy implements IStrategy {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogStrategy.class);
    private final AtomicLong failCounter = new AtomicLong(0);

    private final long failLimit;

    private final String logMessage;

    /**
     * Creates a strategy which displays a warning message immediately
     * during first failure attempt without any success in between.
     *
     * @param logMessage message which will be displayed during a failure.
     */
    public LogStrategy(String logMessage) {
        this(logMessage, 0);
    }

    /**
     * Creates a strategy which displays a warning message immediately
     * during (failLimit + 1)-th failure attempt without any success in between.
     *
     * @param logMessage message which will be displayed during a failure.
     * @param failLimit  maximum allowed number of failures without any success in between.
     */
    public LogStrategy(String logMessage, long failLimit) {
        this.failLimit = failLimit;
        this.logMessage = logMessage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure() {
        // The increment is skipped while the counter is 0. With failLimit 2, failures 1, 3 and 5
        // warn. With failLimit 0 or 1, every failure warns.
        if (failCounter.get() == 0 || failCounter.incrementAndGet() > failLimit) {
            failCounter.set(1);
            LOGGER.warn(logMessage);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess() {
        // The next failure after a success always warns.
        failCounter.set(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProcessing() {

    }
}
