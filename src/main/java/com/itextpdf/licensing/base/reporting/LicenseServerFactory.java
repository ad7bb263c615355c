/*
 * Picks the license server that usage reporting goes through, based on the reporting type that
 * LicenseKeyReportingConfigurer resolves. The remote type yields the AWS server, and the local
 * type yields the local-file server, whose getInstance also writes a health-check record. One
 * shared instance is handed out through getInstance.
 */
package com.itextpdf.licensing.base.reporting;

import com.itextpdf.licensing.base.exceptions.LicenseKeyException;
import com.itextpdf.licensing.base.exceptions.LicenseKeyExceptionMessageConstant;
import com.itextpdf.licensing.base.licensefile.ReportingType;
import com.itextpdf.licensing.base.logs.LicenseKeyLogMessageConstant;

import org.slf4j.LoggerFactory;

final class LicenseServerFactory implements ILicenseServerFactory {

    private static final LicenseServerFactory INSTANCE = new LicenseServerFactory();

    private LicenseServerFactory() {
    }

    static LicenseServerFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Obtain configured license server to use.
     * The server used can be configured by {@link LicenseKeyReportingConfigurer}.
     *
     * @return Obtained license server
     */
    @Override
    public ILicenseServer obtainConfiguredLicenseServer() {
        ILicenseServer result;
        // getReportingType throws a LicenseKeyException when the current license does not allow
        // the resolved type, and that exception reaches the caller.
        ReportingType reportingType = LicenseKeyReportingConfigurer.getReportingType();
        switch (reportingType) {
            case remote:
                result = tryToGetAwsLicenseServer();
                LoggerFactory.getLogger(LicenseServerFactory.class).info(LicenseKeyLogMessageConstant.AWS_LICENSE_SERVER_WAS_CREATED);
                break;
            case local:
                result = LocalFileLicenseServer.getInstance();
                LoggerFactory.getLogger(LicenseServerFactory.class).info(LicenseKeyLogMessageConstant.LOCAL_FILE_LICENSE_SERVER_WAS_CREATED);
                break;
            // This is reached for any reporting type other than remote and local.
            default:
                throw new IllegalStateException(LicenseKeyExceptionMessageConstant.INVALID_REPORTING_TYPE);
        }
        return result;
    }

    /**
     * NoClassDefFoundError and NoSuchMethodError are link-time errors raised when the remote
     * module's classes are absent or incompatible. They are turned into a LicenseKeyException that
     * keeps the error as its cause.
     */
    private static ILicenseServer tryToGetAwsLicenseServer() {
        try {
            return AwsLicenseServer.getInstance();
        } catch (NoClassDefFoundError | NoSuchMethodError error) {
            throw new LicenseKeyException(LicenseKeyExceptionMessageConstant.REMOTE_REPORTING_MISSING_REMOTE_MODULE, error);
        }
    }

}
