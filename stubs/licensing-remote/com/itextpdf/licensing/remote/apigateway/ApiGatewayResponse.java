/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote.apigateway;

public final class ApiGatewayResponse {
    private final int status;
    private final String body;

    public ApiGatewayResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}
