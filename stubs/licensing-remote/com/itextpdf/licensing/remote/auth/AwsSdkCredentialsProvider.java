/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote.auth;

import com.itextpdf.licensing.remote.apigateway.ApiGatewayClient;
import com.itextpdf.licensing.remote.apigateway.ApiGatewayResponse;

/**
 * Gets credentials through the login client.
 */
public final class AwsSdkCredentialsProvider {
    private final ApiGatewayClient loginClient;
    private final AuthHelper authHelper;

    public AwsSdkCredentialsProvider(ApiGatewayClient loginClient, AuthHelper authHelper) {
        this.loginClient = loginClient;
        this.authHelper = authHelper;
    }

    /**
     * Logs in.
     *
     * @return the credentials, or null when the login is refused
     */
    public AuthData getCredentials() {
        ApiGatewayResponse response = loginClient.makePostRequest(authHelper.getBodyForAuthRequest());
        if (response.getStatus() != 200 || response.getBody() == null) {
            return null;
        }
        return authHelper.parseAuthData(response.getBody());
    }
}
