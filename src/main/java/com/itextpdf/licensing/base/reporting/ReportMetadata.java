/*
 * Carries report metadata as JSON: a license key version string, a file creation time string, a
 * map of sequence data and a hash. Values are stored as given, with no null checks and no copying,
 * so getSequenceData returns the same map object the caller passed in.
 */
package com.itextpdf.licensing.base.reporting;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public final class ReportMetadata {

    @JsonProperty("licensekeyVersion")
    private final String licensekeyVersion;

    @JsonProperty("fileCreationTime")
    private final String fileCreationTime;

    @JsonProperty("sequenceData")
    private final Map<String, Object> sequenceData;

    /**
     * This is the only non-final field, so it can be replaced after construction through setHash.
     */
    @JsonProperty("hash")
    private String hash;


    public ReportMetadata(@JsonProperty("licensekeyVersion") String licensekeyVersion,
                          @JsonProperty("fileCreationTime") String fileCreationTime,
                          @JsonProperty("sequenceData") Map<String, Object> sequenceData,
                          @JsonProperty("hash") String hash) {
        this.licensekeyVersion = licensekeyVersion;
        this.fileCreationTime = fileCreationTime;
        this.sequenceData = sequenceData;
        this.hash = hash;
    }

    public String getLicensekeyVersion() {
        return licensekeyVersion;
    }

    public String getFileCreationTime() {
        return fileCreationTime;
    }

    public  Map<String, Object> getSequenceData() {
        return sequenceData;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Changes this object in place and returns it for chaining, for example new ReportMetadata(v,
     * t, data, null).setHash(h).
     */
    public ReportMetadata setHash(String hash) {
        this.hash = hash;
        return this;
    }
}
