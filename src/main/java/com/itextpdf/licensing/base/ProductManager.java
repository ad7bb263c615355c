/*
 * Maps package namespaces to license product names and classifies license files, through static
 * methods that LicenseKey calls from its static initializer and its load path.
 * registerProductsContext sends one UpdateContextManagerEvent per namespace group, pairing those
 * namespaces with product names. registerWhitelistedNamespaces registers the two licensing
 * packages as internal namespaces. isCoreOrCoreIndependentProduct decides which licenses may load
 * before a core license is present.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.EventManager;
import com.itextpdf.commons.actions.NamespaceConstant;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.licensefile.LicenseFile;

import java.util.Arrays;
import java.util.Collections;

final class ProductManager {
    private static final String PDF_CALLIGRAPH_NAMESPACE = "com.itextpdf.typography";
    private static final String PDF_RENDER_NAMESPACE = "com.itextpdf.pdfrender";
    private static final String PDF_OFFICE_NAMESPACE = "com.itextpdf.pdfoffice";
    private static final String PDF_OPTIMIZER_NAMESPACE = "com.itextpdf.pdfoptimizer";
    private static final String PDF_XFA_NAMESPACE = "com.itextpdf.tool.xml";
    private static final String DITO_NAMESPACE = "com.itextpdf.dito";
    private static final String ITEXT5_NAMESPACE = "com.itextpdf.text";

    private static final String PDF_CALLIGRAPH_PRODUCT = "pdfCalligraph";
    private static final String PDF_RENDER_PRODUCT = "pdfRender";
    private static final String PDF_OFFICE_PRODUCT = "pdfOffice";
    private static final String PDF_XFA_PRODUCT = "pdfXfa";
    private static final String PDF_OPTIMIZER_PRODUCT = "pdfOptimizer";
    private static final String DITO_SDK_PRODUCT = "dito-sdk";
    private static final String ITEXT5_PRODUCT = "itext5";

    private ProductManager() {
        // Not called
    }

    /**
     * Only itext-core, dito-sdk and itext5 count here; every other product is treated as an add-on
     * that needs the core license loaded first. A null file is reported as corrupted instead of
     * giving false.
     */
    static boolean isCoreOrCoreIndependentProduct(LicenseFile licenseFile) {
        if (licenseFile == null) {
            throw new LicenseKeyException("License file was corrupted.");
        }
        String product = licenseFile.getProduct();
        return "itext-core".equals(product) || DITO_SDK_PRODUCT.equals(product) || ITEXT5_PRODUCT.equals(product);
    }

    static void registerProductsContext() {
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(DITO_NAMESPACE), Collections.singletonList(DITO_SDK_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(ITEXT5_NAMESPACE), Collections.singletonList(ITEXT5_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(PDF_CALLIGRAPH_NAMESPACE), Collections.singletonList(PDF_CALLIGRAPH_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(PDF_RENDER_NAMESPACE), Collections.singletonList(PDF_RENDER_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(PDF_XFA_NAMESPACE), Collections.singletonList(PDF_XFA_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(PDF_OFFICE_NAMESPACE), Collections.singletonList(PDF_OFFICE_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList(PDF_OPTIMIZER_NAMESPACE), Collections.singletonList(PDF_OPTIMIZER_PRODUCT)));
        // The core namespaces and the html2pdf package are each paired with two products, their
        // own plus pdfCalligraph, while every earlier group gets exactly one product.
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(NamespaceConstant.ITEXT_CORE_NAMESPACES, Arrays.asList("itext-core", PDF_CALLIGRAPH_PRODUCT)));
        EventManager.getInstance().onEvent(new UpdateContextManagerEvent(Collections.singletonList("com.itextpdf.html2pdf"), Arrays.asList("pdfHtml", PDF_CALLIGRAPH_PRODUCT)));
    }

    static void registerWhitelistedNamespaces() {
        EventManager.getInstance().onEvent(new RegisterInternalNamespaceEvent("com.itextpdf.licensing.base"));
        EventManager.getInstance().onEvent(new RegisterInternalNamespaceEvent("com.itextpdf.licensing.remote"));
    }
}
