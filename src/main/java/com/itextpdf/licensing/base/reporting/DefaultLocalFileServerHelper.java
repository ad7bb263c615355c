/*
 * Supplies the local report files with their current time and this licensing module's version.
 */
package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.LicenseKeyProductData;
import com.itextpdf.licensing.base.reporting.volume.VolumeDataAggregator;

/**
 * Default {@link ILocalFileServerHelper}: the current time and this module's version.
 */
final class DefaultLocalFileServerHelper implements ILocalFileServerHelper {

    @Override
    public String getCurrentTime() {
        // Uses the time format that VolumeDataAggregator produces when sending usage.
        return VolumeDataAggregator.getCurrentTimeForSendUsage();
    }

    @Override
    public String getLicenseKeyVersion() {
        // Read from the module's product data singleton.
        return LicenseKeyProductData.getInstance().getVersion();
    }
}
