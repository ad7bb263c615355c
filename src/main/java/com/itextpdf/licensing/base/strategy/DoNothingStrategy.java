package com.itextpdf.licensing.base.strategy;

/**
 * A strategy that does nothing.
 * That means "proceed anyway and do not block any corresponding actions"
 */
public final class DoNothingStrategy implements IStrategy {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure() {

    }

    /**
     * Success and processing are ignored as well, so callers are never blocked.
     */
    @Override
    public void onSuccess() {

    }

    @Override
    public void onProcessing() {

    }
}
