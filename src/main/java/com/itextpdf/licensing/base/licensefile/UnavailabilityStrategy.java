package com.itextpdf.licensing.base.licensefile;

/**
 * What happens while the license server can't be reached; the constant names are the JSON values.
 */
public enum UnavailabilityStrategy {
    log,
    grace,
    proceed,
    fail
}
