package com.itextpdf.licensing.base;

import com.itextpdf.commons.actions.data.CommonsProductData;
import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.util.VersionUtil;

import java.util.List;

/**
 * Checks that the loaded commons module is at least the version this licensing module needs. The
 * minimum is 9.2.0.
 */
final class CommonsVersionChecker {
    /**
     * Minimal required major version of commons.
     */
    static final int MINIMAL_COMMONS_MAJOR_VERSION = 9;
    /**
     * Minimal required minor version of commons.
     */
    static final int MINIMAL_COMMONS_MINOR_VERSION = 2;
    /**
     * Minimal required patch version of commons.
     */
    static final int MINIMAL_COMMONS_PATCH_VERSION = 0;

    private CommonsVersionChecker() {
        // Empty constructor
    }

    /**
     * Asserts that current version of commons is satisfying minimal version requirements. If not - throws {@link LicenseKeyException}.
     */
    static void checkCommonsVersion() {
        // Reads the version reported by the commons module found at runtime, not a version fixed
        // at build time.
        final String commonsVersion = CommonsProductData.getInstance().getVersion();
        checkVersion(commonsVersion);
    }

    /**
     * Asserts that current version of commons is satisfying minimal version requirements. If not - throws {@link LicenseKeyException}.
     *
     * @param actualVersion actual commons module version
     */
    static void checkVersion(String actualVersion) {
        // A version string that cannot be parsed counts as incompatible and throws below.
        final List<Integer> parsedActualVersion = VersionUtil.parseModuleOrProductVersion(actualVersion);
        // The null check must come first: the get calls on the parsed parts would fail without it.
        if (parsedActualVersion == null || VersionUtil.isVersionsIncompatible(
                MINIMAL_COMMONS_MAJOR_VERSION, MINIMAL_COMMONS_MINOR_VERSION, MINIMAL_COMMONS_PATCH_VERSION,
                parsedActualVersion.get(0), parsedActualVersion.get(1), parsedActualVersion.get(2))) {
            throw new LicenseKeyException(MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.COMMONS_VERSION_DOES_NOT_MATCH, actualVersion,
                    MINIMAL_COMMONS_MAJOR_VERSION, MINIMAL_COMMONS_MINOR_VERSION, MINIMAL_COMMONS_PATCH_VERSION));
        }
    }
}
