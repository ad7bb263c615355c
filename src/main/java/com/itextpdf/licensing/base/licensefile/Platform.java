package com.itextpdf.licensing.base.licensefile;

/**
 * Platform a license is issued for; the constant names are the JSON values.
 */
public enum Platform {
    any,
    java,
    dotnet
}
