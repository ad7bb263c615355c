package com.itextpdf.licensing.base.reporting.volume;

import java.util.Objects;

/**
 * Represents the accumulated number of the occurrences of same event. Contains {@link VolumeDataSignature} that defines
 * such event and amount of occurrences accumulated.
 */
public class VolumeData {
    private final VolumeDataSignature signature;

    /**
     * Mutable through mergeWith only. Because equals and hashCode include the count, changing it
     * while the object is a hash key breaks lookup.
     */
    private long count;

    public VolumeData(VolumeDataSignature signature, long count) {
        this.signature = signature;
        this.count = count;
    }

   /**
    * Adds the count of the given data to the count of this event
    * @param mergedData The VolumeData that will be merged with this one
    */
    public void mergeWith(VolumeData mergedData) {
        // Signatures are not compared, so callers must merge only data for the same event. A long
        // sum past Long.MAX_VALUE wraps to a negative value.
        this.count += mergedData.getCount();
    }

   /**
    * Retrieves the values, that defines event
    * @return signature that contains three values which defines event's type
    */
    public final VolumeDataSignature getSignature() {
        return signature;
    }

   /**
    * Retrieves the amount of occurrence of this event
    * @return event's count
    */
    public final long getCount() {
        return count;
    }

   /**
    * Retrieves the license file key related to the event
    * @return license file key
    */
    public String getLicenseFileKey() {
        return getSignature().getLicenseFileKey();
    }

   /**
    * Retrieves the product name for event
    * @return product name
    */
    public String getProductName() {
        return getSignature().getProductName();
    }

    /**
     * Retrieves the type for event
     * @return event type
     */
    public String getEventType() {
        return getSignature().getEventType();
    }

   /**
    * Compares event with given one
    * @param obj VolumeData for compare that event to
    * @return true if signature and count are equal
    */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        VolumeData usage = (VolumeData) obj;

        // Both the signature and the count must match. Two records of the same event with counts 1
        // and 2 are not equal.
        return Objects.equals(getSignature(), usage.getSignature())
                && Objects.equals(getCount(), usage.getCount());
    }

   /**
    * Generates hash code for event
    * @return a hash code value for this event
    */
    @Override
    public int hashCode() {
        int result = getSignature() != null ? getSignature().hashCode() : 0;
        // Folds the 64-bit count into 32 bits the way Long.hashCode does. For count 5 the high
        // half is 0, so 5 is added.
        result = 31 * result + (int) (getCount() ^ (getCount() >>> 32));
        return result;
    }
}
