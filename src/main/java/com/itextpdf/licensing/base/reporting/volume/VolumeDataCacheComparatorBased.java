package com.itextpdf.licensing.base.reporting.volume;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of volume data: data of the same signature is merged into one count, and the data is given
 * out in the order of the comparator.
 */
public final class VolumeDataCacheComparatorBased {

    private final Comparator<VolumeData> comparator;
    private final Map<VolumeDataSignature, VolumeData> cache = new LinkedHashMap<>();

    public VolumeDataCacheComparatorBased(Comparator<VolumeData> comparator) {
        this.comparator = comparator;
    }

    /**
     * Adds the data; its count is added to the cached count of the same signature. The given
     * object itself is never changed.
     */
    public synchronized void put(VolumeData data) {
        VolumeData cached = cache.get(data.getSignature());
        if (cached == null) {
            cache.put(data.getSignature(), new VolumeData(data.getSignature(), data.getCount()));
        } else {
            cached.mergeWith(data);
        }
    }

    /**
     * Takes all the data out of the cache.
     *
     * @return the data in the comparator's order
     */
    public synchronized List<VolumeData> retrieveAll() {
        List<VolumeData> result = new ArrayList<>(cache.values());
        cache.clear();
        result.sort(comparator);
        return result;
    }
}
