package com.itextpdf.licensing.base.licensefile;

/**
 * Whether a license sends statistics; the constant names are the JSON values.
 */
public enum SendStatistics {
    enabled,
    disabled
}
