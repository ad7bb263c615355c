package com.itextpdf.licensing.base.reporting;

/**
 * Gives the values the local file servers write into their report files.
 */
interface ILocalFileServerHelper {

    /**
     * @return the current time as a UTC timestamp
     */
    String getCurrentTime();

    /**
     * @return the version of this licensing module
     */
    String getLicenseKeyVersion();
}
