/*
 * Sends each callback to one of two wrapped strategies, picked by a test that subclasses supply.
 * onProcessing and onFailure go only to the strategy the test picks at that moment.
 */
package com.itextpdf.licensing.base.strategy;

abstract class AbstractGraceStrategy implements IStrategy {

    private final IStrategy beforeExpirationStrategy;
    private final IStrategy afterExpirationStrategy;

    protected AbstractGraceStrategy(IStrategy beforeExpirationStrategy, IStrategy afterExpirationStrategy) {
        this.beforeExpirationStrategy = beforeExpirationStrategy;
        this.afterExpirationStrategy = afterExpirationStrategy;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess() {
        // Both delegates hear every success, so each one resets its own state whatever phase is
        // current.
        beforeExpirationStrategy.onSuccess();
        afterExpirationStrategy.onSuccess();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onProcessing() {
        if (isBeforeGraceStrategy()) {
            beforeExpirationStrategy.onProcessing();
        } else {
            afterExpirationStrategy.onProcessing();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure() {
        if (isBeforeGraceStrategy()) {
            beforeExpirationStrategy.onFailure();
        } else {
            afterExpirationStrategy.onFailure();
        }
    }

    /**
     * Checked again on every onProcessing and onFailure call, so the chosen delegate can change
     * between calls. Failures recorded by one delegate are never seen by the other.
     */
    protected abstract boolean isBeforeGraceStrategy();
}
