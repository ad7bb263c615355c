package com.itextpdf.licensing.base.licensefile;

/**
 * Type of a limit of an event type; the constant names are the JSON values.
 */
public enum LimitType {
    forbidden,
    unlimited,
    volume
}
