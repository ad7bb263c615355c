package com.itextpdf.licensing.base.licensefile;

/**
 * Type of a license; the constant names are the JSON values.
 */
public enum LicenseType {
    oem,
    nonproduction,
    production,
    trial
}
