/*
 * Checks that the cache merges data of the same licence key, product and event type by adding
 * counts, returns it biggest count first through retrieveAll, and is empty after that call.
 */
package com.itextpdf.licensing.base.reporting.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class VolumeDataCacheComparatorBasedTest {

    @Test
    public void sameSignatureIsMergedAndBiggestCountComesFirst() {
        VolumeDataCacheComparatorBased cache =
                new VolumeDataCacheComparatorBased(new VolumeEventDataHandlerUtil.BiggerCountComparator());
        VolumeData firstPdf = data("KEY", "pdf", 1);
        cache.put(firstPdf);
        cache.put(data("KEY", "sign", 3));
        cache.put(data("KEY", "pdf", 3));
        cache.put(data("OTHER-KEY", "pdf", 2));

        assertEquals(Arrays.asList(data("KEY", "pdf", 4), data("KEY", "sign", 3), data("OTHER-KEY", "pdf", 2)),
                cache.retrieveAll());
        // The first object put still holds 1 while the merged entry holds 1 + 3 = 4, so put does
        // not add into the caller's object.
        assertEquals(1, firstPdf.getCount());
        assertTrue(cache.retrieveAll().isEmpty());
    }

    private static VolumeData data(String licenseKey, String eventType, long count) {
        return new VolumeData(new VolumeDataSignature(licenseKey, "itext-core", eventType), count);
    }
}
