package com.itextpdf.licensing.base.licensefile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * Deserialized JSON object that lists the reporting types a license allows.
 */
public final class EventReporting {
    /**
     * Null means no restriction; an empty list allows no type.
     */
    @JsonProperty("reportingType")
    private final List<ReportingType> reportingType;

    public EventReporting(@JsonProperty("reportingType") List<ReportingType> reportingType) {
        this.reportingType = reportingType;
    }

    public List<ReportingType> getReportingType() {
        return reportingType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(reportingType, ((EventReporting) o).reportingType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reportingType);
    }
}
