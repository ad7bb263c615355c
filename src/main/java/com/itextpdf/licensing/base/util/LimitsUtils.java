package com.itextpdf.licensing.base.util;

import com.itextpdf.licensing.base.info.EventsLimitInfo;
import com.itextpdf.licensing.base.licensefile.LicenseFile;
import com.itextpdf.licensing.base.licensefile.Limit;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LimitsUtils {

    private LimitsUtils() {
    }

    /**
     * Builds the limits info of a license file from copies of its limits and the remaining
     * events, so later changes to either do not show in it.
     */
    public static EventsLimitInfo createLimitsInfo(LicenseFile licenseFile, Map<String, Long> remainingEvents) {
        Map<String, Limit> limits = new LinkedHashMap<>();
        for (Map.Entry<String, Limit> entry : licenseFile.getLimits().entrySet()) {
            limits.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().copy());
        }
        Map<String, Long> remaining = remainingEvents == null
                ? new HashMap<String, Long>()
                : new HashMap<>(remainingEvents);
        return new EventsLimitInfo(Collections.unmodifiableMap(limits), Collections.unmodifiableMap(remaining));
    }
}
