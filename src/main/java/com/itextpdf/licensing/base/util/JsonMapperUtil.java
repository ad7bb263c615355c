/*
 * Converts between JSON text and the licensing, auth and reporting model types by handing each
 * call to the shared JsonUtil helper, with one typed method per target type so that callers never
 * pass class or type tokens themselves. Two methods serialize, both to the minimal form. The rest
 * parse a string into a fixed class, an array class or a generic type.
 */
package com.itextpdf.licensing.base.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.itextpdf.commons.utils.JsonUtil;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.reporting.DataWithHash;
import com.itextpdf.licensing.base.reporting.ProductLimitsResponse;
import com.itextpdf.licensing.base.reporting.ReportMetadata;
import com.itextpdf.licensing.base.reporting.serverstatus.HealthCheckHolder;
import com.itextpdf.licensing.base.reporting.volume.ProductUsage;
import com.itextpdf.licensing.remote.auth.AuthData;

public final class JsonMapperUtil {
    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private JsonMapperUtil() {
    }

    public static HealthCheckHolder.HealthCheckResponse deserializeHealthCheckResponseFromString(String value) {
        return JsonUtil.deserializeFromString(value, HealthCheckHolder.HealthCheckResponse.class);
    }

    public static String serializeToMinimalString(Object value) {
        return JsonUtil.serializeToMinimalString(value);
    }

    /**
     * Gives the same minimal output as serializeToMinimalString, but takes only a LicenseFile.
     */
    public static String serializeToString(LicenseFile value) {
        return JsonUtil.serializeToMinimalString(value);
    }

    /**
     * Passing the array class lets a top-level JSON array be read directly, without a wrapper
     * object.
     */
    public static ProductLimitsResponse[] deserializeProductLimitsResponseListFromString(String value) {
        return JsonUtil.deserializeFromString(value, ProductLimitsResponse[].class);
    }

    public static AuthData deserializeAuthDataFromString(String value) {
        return JsonUtil.deserializeFromString(value, AuthData.class);
    }

    public static LicenseFile deserializeLicenseFileFromString(String value) {
        return JsonUtil.deserializeFromString(value, LicenseFile.class);
    }

    public static LicenseFile[] deserializeLicenseFileArrayFromString(String value) {
        return JsonUtil.deserializeFromString(value, LicenseFile[].class);
    }

    public static DataWithHash<ProductUsage> deserializeDataWithHashProductUsageFromString(String value) {
        // The anonymous TypeReference subclass keeps the ProductUsage type argument at runtime,
        // which a plain class literal would lose through erasure, so the nested data is read as
        // ProductUsage.
        return JsonUtil.deserializeFromString(value, new TypeReference<DataWithHash<ProductUsage>>() {});
    }

    public static ReportMetadata deserializeReportMetadataFromString(String value) {
        return JsonUtil.deserializeFromString(value, ReportMetadata.class);
    }
}
