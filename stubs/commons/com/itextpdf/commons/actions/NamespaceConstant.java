/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.actions;

import java.util.Collections;
import java.util.List;

public final class NamespaceConstant {
    // This project names none of the core modules' namespaces.
    public static final List<String> ITEXT_CORE_NAMESPACES = Collections.emptyList();

    private NamespaceConstant() {
    }
}
