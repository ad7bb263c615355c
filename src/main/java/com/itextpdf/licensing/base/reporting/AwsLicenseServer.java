package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.reporting.serverstatus.HealthCheckHolder;
import com.itextpdf.licensing.base.reporting.serverstatus.LicenseServerHealthStatus;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataAggregator;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.remote.LoggingUtil;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayClient;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayResponse;
import com.itextpdf.licensing.remote.kinesis.KinesisDataSender;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the ILicenseServer for the AWS services.
 * Sends usage data to the aws kinesis stream.
 * Receives remaining products limits from the aws API.
 */
final class AwsLicenseServer implements ILicenseServer {

    private final static Logger LOGGER = LoggerFactory.getLogger(AwsLicenseServer.class);

    private static final String AWS_API_LEFT_LIMITS_HOST = "sdk-requests.licensing.example";
    private static final String AWS_API_LEFT_LIMITS_PATH = "/v1/volume/limits-left";
    private static final String AWS_KINESIS_STREAM_NAME = "VolumeUsages";
    /**
     * 1048576 bytes, passed to the Kinesis sender as the largest size of a single record.
     */
    private static final int AWS_RECORD_MAX_SIZE = 1 * 1024 * 1024; // 1 MB;
    /**
     * A static instance, cached to avoid resource overuse.
     */
    private static AwsLicenseServer instance;
    /**
     * Built on every construction. The credentials provider behind it is shared through
     * AwsResourcesCreator.
     */
    private final ApiGatewayClient leftLimitsRequestClient = AwsResourcesCreator
            .createApiGatewayClientWithAuth(AWS_API_LEFT_LIMITS_HOST, AWS_API_LEFT_LIMITS_PATH);
    private KinesisDataSender kinesisDataSender;

    private AwsLicenseServer() {
        // Do not create instances from outside the class, but have and use its static instance field.
    }

    /**
     * Creates new instance of the AwsLicenseServer and caches it.
     * Writes health check usage with the created instance.
     * @return cached AwsLicenseServer instance
     *
     * @throws LicenseKeyException if the health check fails to ensure that usage data will be successfuly sent.
     */
    static AwsLicenseServer getInstance() {
        // If the health check throws, instance stays null, so the next call repeats creation and
        // the check.
        if (instance == null) {
            final String healthCheckTime = VolumeDataAggregator.getCurrentTimeForSendUsage();
            LoggingUtil.traceLog(LOGGER, "Creating AwsLicenseServer, health check time: {0}", healthCheckTime);
            instance = createInstanceWithHealthCheck(VolumeDataAggregator.createHealthCheckUsage(healthCheckTime));
        }
        return instance;
    }

    /**
     * Sets cached instance to null.
     */
    static void resetInstance() {
        // The next getInstance builds a new instance and runs the health check again.
        AwsLicenseServer.instance = null;
    }

    /**
     * {@inheritDoc}
     *
     * Sends usage to aws kinesis stream.
     *
     * @param usageList List of usage entries
     * @return {@code true} if data successfuly sent, otherwise {@code false}
     */
    @Override
    public boolean write(List<ProductUsage> usageList) {
        // Created lazily, so the first health check write is what creates the sender and fetches
        // credentials.
        if (kinesisDataSender == null) {
            kinesisDataSender = AwsResourcesCreator.createKinesisDataSender(
                    AWS_RECORD_MAX_SIZE,
                    AWS_KINESIS_STREAM_NAME);
        }
        final String usageArrayStr = JsonMapperUtil.serializeToMinimalString(usageList);
        LoggingUtil.traceLog(LOGGER, "Attempt to write volume usage: {0}", usageArrayStr);
        // If serialization fails, nothing is sent and the write counts as failed.
        if (usageArrayStr != null) {
            final byte[] recordBytes = usageArrayStr.getBytes(StandardCharsets.UTF_8);
            return kinesisDataSender.sendRecord(recordBytes);
        }
        return false;
    }

    /**
     * Receives remaining products limits by sending price and product ids to the aws gateway.
     * http status ok codes are 200.
     *
     * @param requestList list of products and prices to check remaining amount of
     * @return list of products limits received from the server.
     * @throws LicenseKeyException in case when the response status is not 200 or response body is empty.
     */
    @Override
    public List<ProductLimitsResponse> getRemainingEvents(List<ProductLimitsRequest> requestList) {
        final String jsonRequestBody = JsonMapperUtil.serializeToMinimalString(requestList);

        LoggingUtil.traceLog(LOGGER, "Attempt to get remaining events: {0}", jsonRequestBody);

        ApiGatewayResponse response = leftLimitsRequestClient.makePostRequest(jsonRequestBody);

        LoggingUtil.traceLog(LOGGER, "Attempt to get remaining events response: {0},\nstatus: {1}",
                response.getBody(), response.getStatus());
        // Only status 200 with a non-null body is accepted; anything else throws. The returned
        // list has a fixed size.
        if (response.getStatus() == 200 && response.getBody() != null) {
            return Arrays.asList(JsonMapperUtil.deserializeProductLimitsResponseListFromString(response.getBody()));
        }

        throw new LicenseKeyException("Exception during http request execution.");
    }

    @Override
    public LicenseServerHealthStatus healthCheck() {
        LoggingUtil.traceLog(LOGGER, "Attempt to perform health check request");
        final LicenseServerHealthStatus result = HealthCheckHolder.getInstance().healthCheck();
        LoggingUtil.traceLog(LOGGER, "Health check result: {0}", result.name());
        return result;
    }

    /**
     * Creates new AwsLicenseServer instance and performes health check.
     * @param healthCheckUsage data representing health check
     * @return successfuly initialized AwsLicenseServer instance
     */
    static AwsLicenseServer createInstanceWithHealthCheck(List<ProductUsage> healthCheckUsage) {
        final AwsLicenseServer localInstance = new AwsLicenseServer();
        boolean isHealthy;
        try {
            isHealthy = localInstance.write(healthCheckUsage);
            LoggingUtil.traceLog(LOGGER, "Health check write result: {0}", isHealthy);
        } catch (NoClassDefFoundError | NoSuchMethodError ex) {
            throw ex;
        } catch (Exception ignore) {
            isHealthy = false;
            LoggingUtil.traceLog(LOGGER, "Health check ignored exception: {0}", ignore, ignore.getMessage());
        }
        // A failed write is tolerated only when the health check blames the server side. Any other
        // status means the data cannot be delivered, so creation fails.
        if (!isHealthy && localInstance.healthCheck() != LicenseServerHealthStatus.UNHEALTHY_ON_SERVER_SIDE) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.REMOTE_REPORTING_HEALTH_CHECK_FAILED);
        }
        return localInstance;
    }
  
}
