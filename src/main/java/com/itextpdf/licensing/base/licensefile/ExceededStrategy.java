package com.itextpdf.licensing.base.licensefile;

/**
 * What happens once a limit is exceeded; the constant names are the JSON values.
 */
public enum ExceededStrategy {
    log,
    fail,
    agpl
}
