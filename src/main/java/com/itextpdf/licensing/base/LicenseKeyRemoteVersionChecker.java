/*
 * Stops with a LicenseKeyException when the licensing-remote module reports a version different
 * from this module's own version. Both versions come from singleton product-data objects.
 */
package com.itextpdf.licensing.base;

import com.itextpdf.commons.utils.MessageFormatUtil;
import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.remote.LicenseKeyRemoteProductData;

/**
 * This class checks the versions of iText components:
 * licensing-base module and licensing-remote module.
 */
final class LicenseKeyRemoteVersionChecker {

    private LicenseKeyRemoteVersionChecker() {
    }

    static void checkLicenseKeyRemoteVersion() {
        String remoteProductVersion = LicenseKeyRemoteProductData.getInstance().getVersion();
        String baseProductVersion = LicenseKeyProductData.getInstance().getVersion();

        // A null remote version skips the check, and the message lists the remote version first,
        // then the base version.
        if (remoteProductVersion != null && !baseProductVersion.equals(remoteProductVersion)) {

            throw new LicenseKeyException(
                    MessageFormatUtil.format(LicenseKeyExceptionMessageConstant.LICENSING_REMOTE_VERSION_DOES_NOT_MATCH,
                    remoteProductVersion, baseProductVersion));
        }

    }
}
