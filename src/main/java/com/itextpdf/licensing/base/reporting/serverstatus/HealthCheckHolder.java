/*
 * Caches the licensing server's health in one shared instance and refreshes it with a POST request
 * only after the reuse period the server gave has passed. healthCheck takes a lock, calls
 * performHealthCheckRequest when the current relative time is past timeForNextCheck, and then
 * returns lastLicenseServerHealthStatus. A successful response sets both the status and the next
 * check time. A non-200 status code or any exception marks the client side unhealthy and leaves
 * the next check time unchanged, so the following call tries again.
 */
package com.itextpdf.licensing.base.reporting.serverstatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.itextpdf.commons.utils.JsonUtil;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.commons.utils.SystemUtil;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayClient;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayResponse;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the cached health status of the licensing server.
 */
public final class HealthCheckHolder {

    private static final Logger LOGGER = LoggerFactory.getLogger(HealthCheckHolder.class);

    /**
     * Requests wait up to 45 seconds, and healthCheck holds its lock for that whole time, so
     * concurrent callers block until the request ends.
     */
    private static final int HEALTH_CHECK_REQUEST_TIMEOUT_MILLIS = 45000;
    private static final int SUCCESS_STATUS_CODE = 200;
    private static final long MILLISECONDS_IN_SECOND = 1000;

    private static final String AWS_API_HEALTH_CHECK_HOST = "sdk-health.licensing.example";
    private static final String AWS_API_HEALTH_CHECK_PATH = "/v1/health";

    private static final HealthCheckHolder INSTANCE = new HealthCheckHolder();

    private final Object healthCheckLock = new Object();
    private final ApiGatewayClient apiGatewayClient = new ApiGatewayClient(AWS_API_HEALTH_CHECK_HOST, AWS_API_HEALTH_CHECK_PATH)
        .setTimeoutMillis(HEALTH_CHECK_REQUEST_TIMEOUT_MILLIS);
    private final AtomicLong timeForNextCheck;
    private LicenseServerHealthStatus lastLicenseServerHealthStatus;

    private HealthCheckHolder() {
        lastLicenseServerHealthStatus = LicenseServerHealthStatus.HEALTHY;
        // Long.MIN_VALUE lies below any relative time, so the first healthCheck call sends a
        // request.
        timeForNextCheck = new AtomicLong(Long.MIN_VALUE);
    }

    /**
     * Get the instance of Health Check Holder.
     * @return instance of Health Check Holder
     */
    public static HealthCheckHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Tracks current Licensing Server health.
     * @return Sdk Flow health status
     */
    public LicenseServerHealthStatus healthCheck() {
        synchronized (healthCheckLock) {
            // The comparison is strict; until the cached deadline is passed, the stored status is
            // returned without a request.
            if (SystemUtil.getRelativeTimeMillis() > timeForNextCheck.get()) {
                try {
                    performHealthCheckRequest();
                } catch (Exception e) {
                    lastLicenseServerHealthStatus = LicenseServerHealthStatus.UNHEALTHY_ON_CLIENT_SIDE;
                    LOGGER.warn(
                            MessageFormatUtil.format(LicenseKeyLogMessageConstant.EXCEPTION_DURING_HEALTH_CHECK,
                                    e.getMessage()), e);
                }
            }
            return lastLicenseServerHealthStatus;
        }
    }

    private void performHealthCheckRequest() {
        ApiGatewayResponse response = apiGatewayClient.makePostRequest();
        if (response.getStatus() == SUCCESS_STATUS_CODE) {
            // For cacheTimeoutSeconds 30 read at relative time 1000 ms, the next request is sent
            // only once the time exceeds 31000 ms.
            HealthCheckResponse healthCheckResponse =
                    JsonUtil.deserializeFromString(response.getBody(), HealthCheckResponse.class);
            // the server tells how long the received status may be reused before checking again
            timeForNextCheck.set(SystemUtil.getRelativeTimeMillis() +
                    (MILLISECONDS_IN_SECOND * healthCheckResponse.getCacheTimeoutSeconds()));
            lastLicenseServerHealthStatus = healthCheckResponse.getSdkFlowHealthy() ?
                    LicenseServerHealthStatus.HEALTHY : LicenseServerHealthStatus.UNHEALTHY_ON_SERVER_SIDE;
        } else {
            // A non-200 status leaves timeForNextCheck at a deadline already passed, so the next
            // healthCheck call sends another request.
            lastLicenseServerHealthStatus = LicenseServerHealthStatus.UNHEALTHY_ON_CLIENT_SIDE;
        }
    }

    /**
     * Body of a successful response, built by Jackson through the annotated constructor; the boxed
     * fields let a property missing from the JSON arrive as null.
     */
    public static final class HealthCheckResponse {
        @JsonProperty("sdkFlowHealthy")
        private final Boolean sdkFlowHealthy;
        @JsonProperty("cacheTimeoutSeconds")
        private final Long cacheTimeoutSeconds;

        public HealthCheckResponse(@JsonProperty("sdkFlowHealthy") final Boolean sdkFlowHealthy,
                                   @JsonProperty("cacheTimeoutSeconds") final Long cacheTimeoutSeconds) {
            this.sdkFlowHealthy = sdkFlowHealthy;
            this.cacheTimeoutSeconds = cacheTimeoutSeconds;
        }

        public Boolean getSdkFlowHealthy() {
            return sdkFlowHealthy;
        }

        public Long getCacheTimeoutSeconds() {
            return cacheTimeoutSeconds;
        }
    }
}
