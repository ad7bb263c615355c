package com.itextpdf.licensing.base.strategy;

/**
 * Interface for strategies that define required actions during failures.
 */
public interface IStrategy {

    /**
     * Reaction on a success operation.
     */
    void onSuccess();

    /**
     * Reaction on a failure operation.
     */
    void onFailure();

    /**
     * Reaction on an attempt to do some operations.
     */
    void onProcessing();

}
