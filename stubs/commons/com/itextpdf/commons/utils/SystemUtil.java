/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.utils;

public final class SystemUtil {
    private SystemUtil() {
    }

    /**
     * Reads the system property of that name, then the environment variable of that name.
     */
    public static String getPropertyOrEnvironmentVariable(String name) {
        String value = System.getProperty(name);
        return value == null ? System.getenv(name) : value;
    }

    public static long getRelativeTimeMillis() {
        return System.currentTimeMillis();
    }
}
