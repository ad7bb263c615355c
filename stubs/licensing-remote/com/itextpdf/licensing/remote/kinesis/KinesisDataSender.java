/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote.kinesis;

import com.itextpdf.licensing.remote.auth.AwsSdkCredentialsProvider;

/**
 * Sends records to a stream of the licence server.
 */
public final class KinesisDataSender {
    private final int recordMaxSize;
    private final String streamName;
    private final AwsSdkCredentialsProvider credentialsProvider;

    public KinesisDataSender(int recordMaxSize, String streamName, AwsSdkCredentialsProvider credentialsProvider) {
        this.recordMaxSize = recordMaxSize;
        this.streamName = streamName;
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Sends one record.
     *
     * @return false: a record over the maximum size, or one without credentials, is not sent, and
     * the stand-in server refuses every login
     */
    public boolean sendRecord(byte[] record) {
        if (record == null || record.length > recordMaxSize) {
            return false;
        }
        // The login is asked for each record; the stand-in refuses it, and it has no stream either.
        credentialsProvider.getCredentials();
        return false;
    }
}
