/*
 * Writes console output: single lines, severity-tagged messages and aligned key/value blocks.
 * Everything goes to standard output except error-severity messages, which go to standard error.
 * dumpOperationList takes alternating keys and values, can append SDK version and user pairs, and
 * pads keys to the longest one so the values line up.
 */
package com.sap.jpaas.infrastructure.console.util;

import com.sap.jpaas.infrastructure.console.version.VersionUtilities;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class containing helper methods to dump info to STDOUT
 *
 */
public class DumpHelper {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static void dumpKeyValue(String key, Object value) {
        dump(key + ": " + value.toString());
    }

    public static void dumpWithNewLine(String message) {
        System.out.println();
        dump(message);
    }

    public static void dumpErrorMessage(String msg) {
        dumpMessage(msg, MessageUtils.SEVERITY_ERROR);
    }

    public static void dumpWarningMessage(String msg) {
        dumpMessage(msg, MessageUtils.SEVERITY_WARNING);
    }

    /**
     * The message is wrapped in line separators and prefixed with the severity and ": ", so it
     * prints with blank lines around it; only the exact SEVERITY_ERROR text is routed to
     * System.err.
     */
    public static void dumpMessage(String msg, String Severity) {

        StringBuilder sb = new StringBuilder();
        sb.append(LINE_SEPARATOR);
        sb.append(Severity).append(MessageUtils.SEVERITY_SEPARATOR);
        sb.append(msg).append(LINE_SEPARATOR);
        String message = sb.toString();

        if (Severity.equals(MessageUtils.SEVERITY_ERROR)) {
            System.err.println(message);
        } else {
            dump(message);
        }

    }

    public static void dump(String message) {
        System.out.println(message);
    }

    public static void dumpOperationList(String title, Object... list) {
        // With no user and the flag false, neither the user pair nor the SDK version pair is
        // added.
        dumpOperationList(null, title, false, list);
    }

    public static void dumpOperationList(String user, String title, Object... list) {
        // Passing a user also turns on the SDK version pair, which is added when the version is
        // known.
        dumpOperationList(user, title, true, list);
    }

    @SuppressWarnings("unchecked")
    public static void dumpOperationList(String user, String title, boolean dumpSDKVersion, Object... list) {

        String sdkVersion = VersionUtilities.getReleaseVersion();

        Object[] objectList;
        // The SDK version pair is added only when the release version is known; with
        // UNKNOWN_VERSION only the user pair can be appended after the caller's entries.
        if (!sdkVersion.equals(VersionUtilities.UNKNOWN_VERSION)) {
            objectList = new Object[list.length + (user != null ? 2 : 0) + (dumpSDKVersion ? 2 : 0)];
            System.arraycopy(list, 0, objectList, 0, list.length);
            if (dumpSDKVersion) {
                objectList[list.length] = "SDK version";
                objectList[list.length + 1] = sdkVersion;
            }
            if (user != null) {
                int userIndex = list.length + (dumpSDKVersion ? 2 : 0);
                objectList[userIndex] = "user";
                objectList[userIndex + 1] = user;
            }
        } else {
            objectList = new Object[list.length + (user != null ? 2 : 0)];
            System.arraycopy(list, 0, objectList, 0, list.length);
            if (user != null) {
                objectList[list.length] = "user";
                objectList[list.length + 1] = user;
            }
        }
        // Keys and values must pair up, so an odd total such as three entries throws before
        // anything is printed.
        if (objectList.length % 2 != 0) {
            throw new IllegalArgumentException("Missing values in list [" + Arrays.toString(list) + "]");
        }

        int max = 0;
        for (int i = 0; i < objectList.length; i += 2) {
            int length = objectList[i].toString().length();
            if (length > max) {
                max = length;
            }
        }

        dumpWithNewLine(title);

        // The widths keep continuation lines aligned: with max 8, the first line puts 3 spaces, a
        // key padded to 8 and ": " (13 characters) before the value, and each continuation line
        // pads an empty key to 11 and adds 2 spaces, also 13.
        String formatString = "   %-" + max + "s: %s";
        String formatStringParams = "%-" + (max + 3) + "s  %s";

        for (int i = 0; i < objectList.length; i += 2) {
            Object valueAsObj = objectList[i + 1];

            // Pairs whose value is null, an empty collection or blank after trimming print
            // nothing, though their keys still count toward the width.
            if (valueAsObj != null) {
                if (valueAsObj instanceof Collection) {
                    Collection<?> valueAsCollection = (Collection<?>) valueAsObj;
                    if (!valueAsCollection.isEmpty()) {
                        Iterator<?> iterator = valueAsCollection.iterator();
                        dump(String.format(formatString, objectList[i], iterator.next()));
                        while (iterator.hasNext()) {
                            dump(String.format(formatStringParams, "", iterator.next()));
                        }
                    }
                } else {
                    String valueAsStr = objectList[i + 1].toString().trim();
                    if (!valueAsStr.isEmpty()) {
                        dump(String.format(formatString, objectList[i], valueAsStr));
                    }
                }
            }
        }

        System.out.println();

    }
}
