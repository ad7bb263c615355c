package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.util.JsonMapperUtil;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayClient;
import com.itextpdf.licensing.remote.auth.AuthData;
import com.itextpdf.licensing.remote.auth.AuthHelper;
import com.itextpdf.licensing.remote.auth.AwsSdkCredentialsProvider;
import com.itextpdf.licensing.remote.kinesis.KinesisDataSender;

/**
 * Creates resources needed for recieving/sending data.
 * Receives AWS Credentials through the login API.
 * Not creates duplicates of AWS resources.
 */
public final class AwsResourcesCreator {

    private static final int LOGIN_TIMEOUT_MILLIS = 15000;
    private static final String AWS_API_LOGIN_HOST = "sdk-login.licensing.example";
    private static final String AWS_API_LOGIN_PATH = "/v1/login";
    private static AwsSdkCredentialsProvider awsSdkCredentialsProvider;

    private AwsResourcesCreator() {
    }

    /**
     * Creates the kinesis client.
     * Uses credentials from the login API to authenticate.
     * @param recordMaxSize max size of a single record for kinesis stream
     * @param streamName kinesis stream name
     * @return the kinesis client
     */
    public static KinesisDataSender createKinesisDataSender(int recordMaxSize, String streamName) {
        return new KinesisDataSender(recordMaxSize, streamName, buildAwsSdkCredentials());
    }

    /**
     * Creates api gateway client.
     * Uses credentials from the login API to authenticate.
     * @param host host like {restApiId}.execute-api.{region}.amazonaws.com
     * @param path path of the resource like {stage}/execute-api/{resourcePath}
     * @return the api gateway client
     */
    public static ApiGatewayClient createApiGatewayClientWithAuth(String host, String path) {
        return new ApiGatewayClient(host, path, buildAwsSdkCredentials());
    }

    /**
     * Creates api gateway client.
     * Does not authenticate.
     * @param host host like {restApiId}.execute-api.{region}.amazonaws.com
     * @param path path of the resource like {stage}/execute-api/{resourcePath}
     * @return the api gateway client
     */
    public static ApiGatewayClient createApiGatewayClientWithoutAuth(String host, String path) {
        return new ApiGatewayClient(host, path);
    }

    // use lazy init, initialize it in client creation method instead
    private static AwsSdkCredentialsProvider buildAwsSdkCredentials() {
        if (null == awsSdkCredentialsProvider) {
            // Created once and then shared by every client built here. The login call uses a 15000
            // ms timeout.
            ApiGatewayClient apiGatewayClient = new ApiGatewayClient(AWS_API_LOGIN_HOST, AWS_API_LOGIN_PATH)
                    .setTimeoutMillis(LOGIN_TIMEOUT_MILLIS);
            awsSdkCredentialsProvider = new AwsSdkCredentialsProvider(apiGatewayClient, new SdkAuthHelper());
        }
        return awsSdkCredentialsProvider;
    }

    private static class SdkAuthHelper implements AuthHelper {
        @Override
        public String getBodyForAuthRequest() {
            // The login request body is a loaded license file serialized to JSON.
            return JsonMapperUtil.serializeToMinimalString(LicenseFileService.getSomeLoadedLicenseFileWithTryPreserveKey());
        }

        @Override
        public AuthData parseAuthData(String toParse) {
            // Turns the login response into the AuthData used by the credentials provider.
            return JsonMapperUtil.deserializeAuthDataFromString(toParse);
        }
    }
}
