/*
 * Fetches updated license files by posting the given license file, serialized as minimal JSON, to
 * a fixed API Gateway endpoint. It then deserializes the JSON array in the reply. A request that
 * throws, a non-200 status or a null body gives an empty list instead of an exception, so callers
 * see no result and a failed request the same way.
 */
package com.itextpdf.licensing.base.storage;

import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.reporting.AwsResourcesCreator;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.remote.LoggingUtil;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayClient;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieves remote license files from the API Gateway AWS.
 */
final class RemoteLicenseFileStorageClient implements ILicenseFileStorageClient {
    private static final int HTTP_OK_STATUS = 200;
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteLicenseFileStorageClient.class);
    private static final String AWS_API_LICENSE_UPDATE_HOST = "sdk-login.licensing.example";
    private static final String AWS_API_LICENSE_UPDATE_PATH_PATH = "/v1/license-update";

    private final ApiGatewayClient updateLicenseRequestClient;

    RemoteLicenseFileStorageClient() {
        // Built once per instance without authentication and reused for every request from this
        // instance.
        updateLicenseRequestClient = AwsResourcesCreator
                .createApiGatewayClientWithoutAuth(AWS_API_LICENSE_UPDATE_HOST,
                        AWS_API_LICENSE_UPDATE_PATH_PATH);
    }

    @Override
    public List<LicenseFile> getLicenseFilesFromStorage(LicenseFile sourceLicenseFile) {
        String jsonRequestBody = JsonMapperUtil.serializeToMinimalString(sourceLicenseFile);
        // Stays null when the request throws, and the check below treats that the same as a bad
        // status.
        ApiGatewayResponse response = null;
        try {
            LoggingUtil.traceLog(LOGGER, "Attempt to make post request to remote storage with body: {0}",
                    jsonRequestBody);
            response = updateLicenseRequestClient.makePostRequest(jsonRequestBody);
            LoggingUtil.traceLog(LOGGER, "Successfully made post request to remote storage, response: {0}",
                    response.getBody());
        } catch (Exception ignore) {
            // The exception is only trace-logged, and the null response then leads to the
            // empty-list return.
            LoggingUtil.traceLog(LOGGER, "Failed to make post request to remote storage", ignore);
        }
        if (response == null
                || response.getStatus() != HTTP_OK_STATUS || response.getBody() == null) {
            LOGGER.info("Exception during http request to license file remote storage.");
            return Collections.emptyList();
        }
        // Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
        // entries from the result.
        return Arrays.asList(JsonMapperUtil.deserializeLicenseFileArrayFromString(
                response.getBody()));
    }
}
