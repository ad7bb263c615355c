package com.itextpdf.licensing.base.licensefile;

/**
 * What happens once a license has expired; the constant names are the JSON values.
 */
public enum OnExpirationStrategy {
    log,
    fail,
    grace,
    agpl
}
