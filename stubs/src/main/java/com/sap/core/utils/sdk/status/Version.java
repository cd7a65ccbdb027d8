/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.sdk.status;

import java.util.regex.Pattern;

/**
 * A dotted version number such as 2.1.0.
 */
public class Version {

    private static final Pattern DOTTED_NUMBER = Pattern.compile("\\d+(\\.\\d+)*");

    private final String[] parts;

    public Version(String version) {
        if (version == null || !DOTTED_NUMBER.matcher(version).matches()) {
            throw new IllegalArgumentException("Not a version number: " + version);
        }
        parts = splitVersion(version);
    }

    public int getMajor() {
        return Integer.parseInt(parts[0]);
    }

    public static String[] splitVersion(String version) {
        return version.split("\\.");
    }
}
