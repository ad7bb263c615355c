/*
 * Holds one license file's JSON. Jackson builds it through the annotated constructor, and the
 * getters only return the stored values. equals and hashCode cover all thirteen fields, the
 * signature included. unsignedCopy gives the same content without the signature.
 */
package com.itextpdf.licensing.base.licensefile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;

/**
 * Deserialized JSON object of a license file. Each field is read and written under the JSON name
 * given in its annotation.
 */
public final class LicenseFile {
    /**
     * LimitManager files both remaining events and events in progress under this key first and the
     * product second, so two files with different keys are counted apart.
     */
    @JsonProperty("key")
    private final String key;

    /**
     * This is the name the event processor reports as its product name. Remaining events are also
     * kept under it.
     */
    @JsonProperty("product")
    private final String product;

    /**
     * Maps an event type, or {@link Limit#DEFAULT_EVENT_TYPE_KEY}, to its limit.
     */
    @JsonProperty("limits")
    private final Map<String, Limit> limits;

    /**
     * Kept as text. The expiration checker parses it with the default date pattern and fails with
     * LicenseKeyException when it can't. The license counts as valid through the whole day.
     */
    @JsonProperty("expirationDate")
    private final String expirationDate;

    @JsonProperty("creationDate")
    private final String creationDate;

    @JsonProperty("licenseType")
    private final LicenseType licenseType;

    @JsonProperty("licenseVersion")
    private final String licenseVersion;

    @JsonProperty("platform")
    private final Platform platform;

    @JsonProperty("sendStatistics")
    private final SendStatistics sendStatistics;

    @JsonProperty("deploymentType")
    private final String deploymentType;

    @JsonProperty("eventReporting")
    private final EventReporting eventReporting;

    @JsonProperty("licensee")
    private final String licensee;

    /**
     * Left out by unsignedCopy, which sets it to null.
     */
    @JsonProperty("signature")
    private final String signature;

    /**
     * Instantiates a new {@link LicenseFile} instance. No argument is validated, so any getter may
     * return null.
     */
    public LicenseFile(@JsonProperty("key") String key,
                       @JsonProperty("product") String product,
                       @JsonProperty("limits") Map<String, Limit> limits,
                       @JsonProperty("expirationDate") String expirationDate,
                       @JsonProperty("creationDate") String creationDate,
                       @JsonProperty("licenseType") LicenseType licenseType,
                       @JsonProperty("licenseVersion") String licenseVersion,
                       @JsonProperty("platform") Platform platform,
                       @JsonProperty("sendStatistics") SendStatistics sendStatistics,
                       @JsonProperty("deploymentType") String deploymentType,
                       @JsonProperty("eventReporting") EventReporting eventReporting,
                       @JsonProperty("licensee") String licensee,
                       @JsonProperty("signature") String signature) {
        // Nothing is copied or checked, so the limits map stays the caller's and any field may be
        // null.
        this.key = key;
        this.product = product;
        this.limits = limits;
        this.expirationDate = expirationDate;
        this.creationDate = creationDate;
        this.licenseType = licenseType;
        this.licenseVersion = licenseVersion;
        this.platform = platform;
        this.sendStatistics = sendStatistics;
        this.deploymentType = deploymentType;
        this.eventReporting = eventReporting;
        this.licensee = licensee;
        this.signature = signature;
    }

    public String getKey() {
        return key;
    }

    public String getProduct() {
        return product;
    }

    /**
     * May be null when the JSON has no limits; LimitManager checks for that first. Keys are event
     * types or the default key, and a type with no key of its own falls back to the default.
     */
    public Map<String, Limit> getLimits() {
        return limits;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public String getLicenseVersion() {
        return licenseVersion;
    }

    public Platform getPlatform() {
        return platform;
    }

    public SendStatistics getSendStatistics() {
        return sendStatistics;
    }

    public String getDeploymentType() {
        return deploymentType;
    }

    public EventReporting getEventReporting() {
        return eventReporting;
    }

    public String getLicensee() {
        return licensee;
    }

    public String getSignature() {
        return signature;
    }

    /**
     * Creates a copy of this license file without its signature: the content the signature is
     * made over.
     *
     * @return a copy whose signature is null
     */
    public LicenseFile unsignedCopy() {
        // The copy shares this file's limits map and EventReporting instance rather than copies of
        // them. Only the signature differs.
        return new LicenseFile(key, product, limits, expirationDate, creationDate, licenseType, licenseVersion,
                platform, sendStatistics, deploymentType, eventReporting, licensee, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LicenseFile that = (LicenseFile) o;
        // Enum fields are compared with == and the rest with Objects.equals, so nulls compare
        // equal to nulls. Two files that differ only in signature are unequal; compare their
        // unsigned copies to compare content.
        return Objects.equals(key, that.key) && Objects.equals(product, that.product)
                && Objects.equals(limits, that.limits) && Objects.equals(expirationDate, that.expirationDate)
                && Objects.equals(creationDate, that.creationDate) && licenseType == that.licenseType
                && Objects.equals(licenseVersion, that.licenseVersion) && platform == that.platform
                && sendStatistics == that.sendStatistics && Objects.equals(deploymentType, that.deploymentType)
                && Objects.equals(eventReporting, that.eventReporting) && Objects.equals(licensee, that.licensee)
                && Objects.equals(signature, that.signature);
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal files hash alike. A field
        // added to one method must be added to the other.
        return Objects.hash(key, product, limits, expirationDate, creationDate, licenseType, licenseVersion,
                platform, sendStatistics, deploymentType, eventReporting, licensee, signature);
    }
}
