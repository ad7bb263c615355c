/*
 * Pairs a report's metadata with a hash string. Both are fixed at construction and returned
 * unchanged by the getters.
 */
package com.itextpdf.licensing.base.reporting;

final class ReportFileData {

    private final ReportMetadata metadata;

    private final String lastHash;

    public ReportFileData(ReportMetadata metadata, String lastHash) {
        this.metadata = metadata;
        this.lastHash = lastHash;
    }

    public ReportMetadata getMetadata() {
        return metadata;
    }

    public String getLastHash() {
        return lastHash;
    }
}
