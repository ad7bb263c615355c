/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateTimeUtil {
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    private DateTimeUtil() {
    }

    public static Date parseWithDefaultPattern(String date) throws ParseException {
        return new SimpleDateFormat(DEFAULT_PATTERN).parse(date);
    }

    public static Date getCurrentTimeDate() {
        return new Date();
    }

    /**
     * Gets the time of the date in seconds since the epoch.
     */
    public static long getRelativeTime(Date date) {
        return date.getTime() / 1000;
    }
}
