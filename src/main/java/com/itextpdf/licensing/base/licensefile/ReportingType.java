package com.itextpdf.licensing.base.licensefile;

/**
 * Where events are reported to; the constant names are the JSON values.
 */
public enum ReportingType {
    remote,
    local
}
