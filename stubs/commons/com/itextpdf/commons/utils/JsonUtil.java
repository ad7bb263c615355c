/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON through Jackson; every failure gives null.
 */
public final class JsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtil() {
    }

    public static String serializeToString(Object value) {
        try {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static String serializeToMinimalString(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T deserializeFromString(String content, Class<T> type) {
        try {
            return MAPPER.readValue(content, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T deserializeFromString(String content, TypeReference<T> type) {
        try {
            return MAPPER.readValue(content, type);
        } catch (Exception e) {
            return null;
        }
    }
}
