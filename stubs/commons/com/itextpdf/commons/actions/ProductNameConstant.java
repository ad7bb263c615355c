/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class ProductNameConstant {
    /**
     * Products that also exist in an AGPL version, so a licence of theirs can be switched off.
     */
    public static final Set<String> PRODUCT_NAMES =
            Collections.unmodifiableSet(new HashSet<>(Arrays.asList("itext-core", "pdfHtml")));

    private ProductNameConstant() {
    }
}
