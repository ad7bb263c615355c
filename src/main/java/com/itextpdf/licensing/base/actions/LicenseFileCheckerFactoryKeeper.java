package com.itextpdf.licensing.base.actions;

/**
 * Keeps the factory of the license file expiration checkers.
 */
final class LicenseFileCheckerFactoryKeeper {

    private static final LicenseFileExpirationCheckerFactory FACTORY = new LicenseFileExpirationCheckerFactory();

    private LicenseFileCheckerFactoryKeeper() {
    }

    static LicenseFileExpirationCheckerFactory getFactory() {
        return FACTORY;
    }
}
