/*
 * Thin wrappers over java.util.Collections: a read-only view of a given map and the shared empty
 * map.
 */
package com.itextpdf.licensing.base.util;

import java.util.Collections;
import java.util.Map;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static <K, V> Map<K, V> unmodifiableMap(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }
}
