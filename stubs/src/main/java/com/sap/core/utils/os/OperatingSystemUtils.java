/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.os;

/**
 * Tells the operating system apart by the os.name property.
 */
public class OperatingSystemUtils {

    public static String getOS() {
        return System.getProperty("os.name", "");
    }

    public static boolean isWindows() {
        return getOS().toLowerCase().startsWith("windows");
    }

    public static boolean isMac() {
        return getOS().toLowerCase().startsWith("mac");
    }

    /**
     * Linux and the other Unix systems.
     */
    public static boolean isUnix() {
        String os = getOS().toLowerCase();
        return os.contains("nix") || os.contains("nux") || os.contains("aix") || os.contains("sunos") || os.contains("bsd");
    }
}
