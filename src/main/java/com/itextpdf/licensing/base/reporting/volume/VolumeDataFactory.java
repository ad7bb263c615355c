package com.itextpdf.licensing.base.reporting.volume;

import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.licensing.base.LicenseFileService;
import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates {@link VolumeData}-events.
 *
 */
public class VolumeDataFactory {
    /**
     * One reusable lookup key, so cache hits do not allocate. Locking on it also guards the cache,
     * because HashMap is not thread-safe.
     */
    private final CacheBuffer buffer = new CacheBuffer("", "", "");
    private final Map<CacheBuffer, VolumeDataSignature> cache
            = new HashMap<CacheBuffer, VolumeDataSignature>();

   /**
    * Create the {@link VolumeData} with {@link LicenseFile} and {@link AbstractProductProcessITextEvent}
    * @param event related to the product.
    * @return VolumeData with count equal to 1.
    */
    public VolumeData create(AbstractProductProcessITextEvent event) {
        LicenseFile licenseFile = LicenseFileService.getLicenseFileForProduct(event.getProductName());
        // A product without a license file is recorded with an empty license key.
        String licenseFileKey = licenseFile == null ? null : licenseFile.getKey();
        VolumeDataSignature signature = createSignature(licenseFileKey, event);
        // Each event counts once, and VolumeDataAggregator sums the counts per event type.
        return new VolumeData(signature, 1);
    }

    /**
     * Gets a cached VolumeData signature for the given values, creating it if absent;
     * null values are replaced with empty strings
     * @param licenseFileKey license file key related to the event
     * @param event event providing product name and event type
     * @return volume data signature
     */
    private VolumeDataSignature createSignature(String licenseFileKey, AbstractProductProcessITextEvent event) {
        // Filling the buffer and reading the cache must happen under one lock, since every call
        // overwrites the same buffer.
        synchronized (buffer) {
            buffer.licenseFileKey = ensureNotNull(licenseFileKey);
            buffer.productName = ensureNotNull(event.getProductName());
            buffer.eventType = ensureNotNull(event.getEventType());
            VolumeDataSignature result = cache.get(buffer);
            if (result == null) {
                // Events with equal values share one signature instance. The cache is never
                // cleared, so it grows with each distinct combination.
                result = new VolumeDataSignature(buffer.licenseFileKey, buffer.productName, buffer.eventType);
                // A copy is stored, because the buffer is overwritten on the next call and would
                // silently change a key already in the map.
                cache.put(new CacheBuffer(buffer), result);
            }
            return result;
        }
    }

    /**
     * Ensures that given param is different from null
     * @param toCheck is a String to check
     * @return given checked param(String) or empty String
     */
    private static String ensureNotNull(String toCheck) {
        return toCheck == null ? "" : toCheck;
    }

    /**
     * Mutable key used to look up cached signatures
     */
    private static class CacheBuffer {
        String licenseFileKey;
        String productName;
        String eventType;

        CacheBuffer(String licenseFileKey, String productName, String eventType) {
            this.licenseFileKey = licenseFileKey;
            this.productName = productName;
            this.eventType = eventType;
        }

        CacheBuffer(CacheBuffer other) {
            this(other.licenseFileKey, other.productName, other.eventType);
        }

        /**
         * Compares every buffer and its attribute with given one
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            CacheBuffer buff = (CacheBuffer) obj;

            // Relies on all three fields being non-null. createSignature replaces null with an
            // empty string, and the initial buffer holds empty strings.
            return licenseFileKey.equals(buff.licenseFileKey) &&
                    productName.equals(buff.productName) &&
                    eventType.equals(buff.eventType);
        }

        /**
         * Generates hash code for every buffer and its attribute
         */
        @Override
        public int hashCode() {
            int hashCode = licenseFileKey.hashCode();
            hashCode = 31 * hashCode + productName.hashCode();
            hashCode = 31 * hashCode + eventType.hashCode();
            return hashCode;
        }
    }
}
