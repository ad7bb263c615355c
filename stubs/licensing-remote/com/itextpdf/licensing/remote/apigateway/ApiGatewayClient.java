/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote.apigateway;

import com.itextpdf.licensing.remote.auth.AwsSdkCredentialsProvider;

/**
 * Client of one resource of the licence server. Every request is refused without a network call.
 */
public final class ApiGatewayClient {
    /**
     * The status of every answer: the stand-in server refuses all requests.
     */
    static final int REFUSED_STATUS = 403;

    private final String host;
    private final String path;
    private final AwsSdkCredentialsProvider credentialsProvider;
    private int timeoutMillis;

    public ApiGatewayClient(String host, String path) {
        this(host, path, null);
    }

    public ApiGatewayClient(String host, String path, AwsSdkCredentialsProvider credentialsProvider) {
        this.host = host;
        this.path = path;
        this.credentialsProvider = credentialsProvider;
    }

    public ApiGatewayClient setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public ApiGatewayResponse makePostRequest() {
        return makePostRequest(null);
    }

    public ApiGatewayResponse makePostRequest(String body) {
        return new ApiGatewayResponse(REFUSED_STATUS, null);
    }
}
