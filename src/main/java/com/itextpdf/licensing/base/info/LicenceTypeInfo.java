package com.itextpdf.licensing.base.info;

/**
 * Type of a loaded license, as given in its {@link LicenseInfo}.
 */
public enum LicenceTypeInfo {
    OEM,
    NON_PRODUCTION,
    PRODUCTION,
    TRIAL
}
