/*
 * Checks that required command-line values were given, and throws a JCommander ParameterException
 * naming the option when a value is null or only whitespace; the shorter overloads supply no extra
 * message or a fixed option pair.
 */
package com.sap.jpaas.infrastructure.console.util;

import com.beust.jcommander.ParameterException;

/**
 * Class that contains helper methods to check command parameters.
 *
 */
public class CheckHelper {

    public static void checkArgSpecified(String shortName, String longName,
            String value) {
        checkArgSpecified(shortName, longName, value, null);
    }

    /**
     * With shortName "-a", longName "--account" and a blank value, the message is "-a or --account
     * not specified. " followed by msg; a null shortName leaves only the long name, and a null msg
     * adds nothing.
     */
    public static void checkArgSpecified(String shortName, String longName,
            String value, String msg) {
        if ((value != null) && (!value.trim().isEmpty())) {
            return;
        }
        if (msg == null) {
            msg = "";
        }
        if (shortName != null) {
            throw new ParameterException(shortName + " or " + longName
                    + " not specified. " + msg);
        }
        throw new ParameterException(longName + " not specified. " + msg);
    }

    public static void checkAccountAndAppSpecified(String account,
            String application) throws ParameterException {
        // Account is checked before application, so when both are missing only the account error
        // is reported.
        checkArgSpecified("-a", "--account", account);
        checkArgSpecified("-b", "--application", application);
    }

}
