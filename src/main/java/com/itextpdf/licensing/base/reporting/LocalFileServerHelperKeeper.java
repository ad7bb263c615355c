package com.itextpdf.licensing.base.reporting;

/**
 * This class keeps an {@link ILocalFileServerHelper} instance and allows to change it.
 */
final class LocalFileServerHelperKeeper {

    /**
     * Used at startup and again after restoreDefaultHelper.
     */
    private static final ILocalFileServerHelper DEFAULT_HELPER = new DefaultLocalFileServerHelper();

    private static ILocalFileServerHelper helper = DEFAULT_HELPER;

    private LocalFileServerHelperKeeper() {
        //Hiding constructor
    }

    /**
     * Sets helper, that will be used by the local file servers such as {@link LocalFileLicenseServer}.
     *
     * @param helperToSet {@link ILocalFileServerHelper} to set
     */
    static void setHelper(ILocalFileServerHelper helperToSet) {
        // Replaces the helper for all later calls, including the time stamp that getInstance
        // writes. The value is stored as given, with no null check.
        helper = helperToSet;
    }

    /**
     * Returns the helper to default value. Default value - an instance of {@link DefaultLocalFileServerHelper}.
     */
    static void restoreDefaultHelper() {
        helper = DEFAULT_HELPER;
    }

    /**
     * Gets helper that used by the local file servers such as {@link LocalFileLicenseServer}.
     *
     * @return {@link ILocalFileServerHelper} used in LocalFileServers
     */
    static ILocalFileServerHelper getHelper() {
        return helper;
    }
}
