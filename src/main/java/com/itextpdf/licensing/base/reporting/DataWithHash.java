package com.itextpdf.licensing.base.reporting;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A data line of a report file: the data and the hash of the line before it, which chains the
 * lines.
 *
 * @param <T> class of the data entries
 */
public final class DataWithHash<T> {

    @JsonProperty("data")
    private final List<T> data;

    @JsonProperty("hash")
    private final String hash;

    public DataWithHash(@JsonProperty("data") List<T> data, @JsonProperty("hash") String hash) {
        this.data = data;
        this.hash = hash;
    }

    public List<T> getData() {
        return data;
    }
}
