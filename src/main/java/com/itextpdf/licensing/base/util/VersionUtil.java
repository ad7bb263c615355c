package com.itextpdf.licensing.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionUtil {

    /**
     * "major.minor.patch", optionally followed by a suffix such as "-SNAPSHOT".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("^(\\d+)\\.(\\d+)\\.(\\d+)(\\D.*)?$");

    private VersionUtil() {
    }

    /**
     * Parses a version such as "9.2.0".
     *
     * @return major, minor and patch, or null when the version can't be parsed
     */
    public static List<Integer> parseModuleOrProductVersion(String version) {
        Matcher matcher = version == null ? null : VERSION_PATTERN.matcher(version);
        if (matcher == null || !matcher.matches()) {
            return null;
        }
        List<Integer> result = new ArrayList<>(3);
        try {
            for (int group = 1; group <= 3; group++) {
                result.add(Integer.parseInt(matcher.group(group)));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    /**
     * Tells whether the actual version is below the minimal one.
     */
    public static boolean isVersionsIncompatible(int minimalMajor, int minimalMinor, int minimalPatch,
            int actualMajor, int actualMinor, int actualPatch) {
        if (actualMajor != minimalMajor) {
            return actualMajor < minimalMajor;
        }
        if (actualMinor != minimalMinor) {
            return actualMinor < minimalMinor;
        }
        return actualPatch < minimalPatch;
    }
}
