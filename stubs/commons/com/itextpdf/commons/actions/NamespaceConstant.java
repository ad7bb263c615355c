/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NamespaceConstant {
    /**
     * Namespaces of the core modules.
     */
    public static final List<String> ITEXT_CORE_NAMESPACES = Collections.unmodifiableList(Arrays.asList(
            "com.itextpdf.commons", "com.itextpdf.io", "com.itextpdf.kernel", "com.itextpdf.layout",
            "com.itextpdf.forms", "com.itextpdf.pdfa", "com.itextpdf.signatures", "com.itextpdf.svg",
            "com.itextpdf.barcodes", "com.itextpdf.styledxmlparser"));

    private NamespaceConstant() {
    }
}
