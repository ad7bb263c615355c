package com.itextpdf.licensing.base.reporting.serverstatus;

/**
 * Health of the license server, as its health check tells.
 */
public enum LicenseServerHealthStatus {
    HEALTHY,
    UNHEALTHY_ON_SERVER_SIDE,
    UNHEALTHY_ON_CLIENT_SIDE
}
