/*
 * Stand-in for the outside commons package, which is the maker's own and is not fetched.
 * Written from this project's calls only; see README.
 */
package com.itextpdf.commons.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageFormatUtil {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)}");

    private MessageFormatUtil() {
    }

    /**
     * Puts each argument, as its string value, in place of its {n}; a placeholder without an
     * argument stays as it is.
     */
    public static String format(String pattern, Object... arguments) {
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            String replacement = index < arguments.length ? String.valueOf(arguments[index]) : matcher.group();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
