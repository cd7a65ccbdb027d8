package com.sap.jpaas.infrastructure.console.util;

import com.sap.core.utils.infrastructure.validation.HostValidationException;
import com.sap.jpaas.infrastructure.console.exception.CommandException;
import com.sap.jpaas.infrastructure.console.exception.ParameterValidationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the one-line error texts shown to users: one from a command exception and its cause, and
 * one that names the option which received an invalid value. The severity constants here are also
 * used by DumpHelper to prefix printed messages and to choose between standard output and standard
 * error.
 */
public class MessageUtils {

    public static final String SEVERITY_ERROR = "(!) ERROR";
    public static final String SEVERITY_WARNING = "Warning";

    public static final String SEVERITY_SEPARATOR = ": ";
    private static final String PARAMETER = "Parameter";

    private static final String WITH_VALUE = "with value";
    private static final String IS_NOT_VALID = "is not valid.";
    private static final String SINGLE_QUOTATION_MARK = "'";
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final String SPACE = " ";

    /**
     * Get a parameter specific error message constructed from a CommandException. Causes are added using a "; " separator.
     *
     * @param ce
     *            the CommandException
     * @return the error message
     */
    public static String getErrorMessage(CommandException ce) {

        final StringBuilder errorMessage = new StringBuilder();

        // A null exception yields an empty string, without the error prefix.
        if (ce != null) {

            errorMessage.append(SEVERITY_ERROR);

            Throwable cause = ce.getCause();
            String causeMessage = (cause != null) ? cause.getMessage() : null;

            // For host validation failures, the validation-specific message replaces the cause's
            // plain message.
            if (cause instanceof HostValidationException) {
                causeMessage = ((HostValidationException) cause).getValidationErrorMessage();
            }

            String excMsg = ce.getMessage();
            
            // Messages of zero or one character are left out, so the text can be just "(!) ERROR"
            // followed by a cause.
            if (excMsg != null && excMsg.length() > 1) {
                errorMessage.append(SEVERITY_SEPARATOR).append(excMsg);                
            }
           
            // The cause is appended only when the main message does not already contain it; for
            // the message "Deploy failed: timeout" and the cause "timeout" the result is "(!)
            // ERROR: Deploy failed: timeout".
            boolean duplicateMessage = (excMsg != null && causeMessage != null && excMsg.contains(causeMessage));

            if (causeMessage != null && !duplicateMessage) {
                errorMessage.append("; ").append(causeMessage);
            }
           
        }

        return errorMessage.toString();
    }

    public static String getParameterValidationErrorMessage(String[] commandLineArguments,
        List<String> parameterNames, ParameterValidationException pve) {

        StringBuilder errorMessage = new StringBuilder();

        /*
         * build described parameters by:
         * - find out given parameter/values from command line
         * - match them with their valid disguisers
         * - mark the rest as "other parameters"
         */

        StringBuilder parameter = new StringBuilder();
        List<String> names = new ArrayList<String>(parameterNames);
        List<String> commandLineArgumentsList = Arrays.asList(commandLineArguments);
        // Finds the first alias the user actually typed, shows it, and lists the remaining aliases
        // in parentheses; for aliases ["-a", "--account"] with "--account" typed, the part becomes
        // "--account (-a)". The loop breaks right after removing the match from the list it
        // iterates, and if no alias appears in the arguments the part stays empty.
        for (Iterator<String> iter = names.iterator(); iter.hasNext();) {
            String next = iter.next();
            if (commandLineArgumentsList.contains(next)) {
                names.remove(next);
                parameter.append(next);
                if (names.size() > 0) {
                    parameter.append(SPACE);
                    parameter.append(LEFT_BRACKET);
                    String namesString = names.toString();
                    // The list's toString gives "[x, y]", so the first and last characters are cut
                    // to leave "x, y".
                    parameter.append(namesString.substring(1, namesString.length() - 1));
                    parameter.append(RIGHT_BRACKET);
                }
                break;
            }
        }

        errorMessage.append(PARAMETER);
        errorMessage.append(SPACE);
        errorMessage.append(parameter.toString());
        errorMessage.append(SPACE);
        errorMessage.append(WITH_VALUE);
        errorMessage.append(SPACE);
        errorMessage.append(SINGLE_QUOTATION_MARK);
        errorMessage.append(pve.getValue());
        errorMessage.append(SINGLE_QUOTATION_MARK);
        errorMessage.append(SPACE);
        errorMessage.append(IS_NOT_VALID);
        // Full example: "Parameter --account (-a) with value 'Bad' is not valid." followed by the
        // exception message when that is non-empty.
        if ((pve.getMessage() != null) && (!pve.getMessage().isEmpty())) {
            errorMessage.append(SPACE);
            errorMessage.append(pve.getMessage());
        }
        return errorMessage.toString();
    }
}
