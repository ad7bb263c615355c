/*
 * Plain stand-in for the client of the vendor's remote licence server, which is the maker's own
 * and is not fetched. The server is not rebuilt: it always refuses, and nothing here makes a
 * network call. Written from this project's calls only; see README.
 */
package com.itextpdf.licensing.remote;

import com.itextpdf.commons.utils.MessageFormatUtil;

import org.slf4j.Logger;

public final class LoggingUtil {
    private LoggingUtil() {
    }

    /**
     * Logs the formatted message at trace level.
     */
    public static void traceLog(Logger logger, String pattern, Object... arguments) {
        if (logger.isTraceEnabled()) {
            logger.trace(MessageFormatUtil.format(pattern, arguments));
        }
    }
}
