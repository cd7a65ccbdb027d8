package com.sap.jpaas.infrastructure.console.exception;

/**
 * Exit codes used in the Cloud console.
 * <p>
 * Always have to implement the 'increasing order' and 'non-overlapping' principles, so that we can distinguish the
 * problem category (general/missing parameter/validation/security/frontend/backend) based on exit code.
 */
public class ExitCode {

    //Constants for the particular exit codes:
    public static final int OK = 0;
    /**
     * Each category's lowest code is also the lower bound its check in getRange uses, so changing
     * one of these moves its range.
     */
    public static final int ERROR = 1; //Also the default exit code of CommandException
    public static final int COMMAND_NOT_FOUND = 2;
    public static final int UNSUPPORTED_SDK = 3;
    public static final int NETWORK_PROBLEM = 4;
    public static final int MISSING_PARAMETER = 10;
    public static final int MISSING_HOST_NAME = 11;
    public static final int MISSING_ACCOUNT_NAME = 12;
    public static final int MISSING_APPLICATION_NAME = 13;
    public static final int MISSING_USER_NAME = 14;
    public static final int VALIDATION_ERROR = 40;
    public static final int VALIDATION_HOST_NAME_ERROR = 41;
    public static final int VALIDATION_ACCOUNT_NAME_ERROR = 42;
    public static final int VALIDATION_APPLICATION_NAME_ERROR = 43;
    public static final int WRONG_USER_NAME_OR_PASSWORD = 110;
    public static final int SECURITY_VIOLATION_ERROR = 111;
    /**
     * Codes 127–165 belong to no range.
     */
    public static final int FRONTEND_ERROR = 166;
    public static final int BACKEND_ERROR = 210;

    /*
     * Constants for exit code groups (by range).
     * The group value is based on the exit code value. They can be checked by using the getRange() method.
     */
    public static final int RANGE_INVALID = -1;
    /**
     * These are group identifiers, not exit codes; RANGE_GENERAL_ERRORS shares the value 0 with OK
     * only by number.
     */
    public static final int RANGE_GENERAL_ERRORS = 0;
    public static final int RANGE_MISSING_PARAMETER = 1;
    public static final int RANGE_VALIDATION = 2;
    public static final int RANGE_SECURITY = 3;
    public static final int RANGE_FRONTEND = 4;
    public static final int RANGE_BACKEND = 5;

    /**
     * Gets the range information for the specified exit code. Possible values (0,1,2,3,4,5) or RANGE_INVALID
     * 
     * @param exitCode - some constant value
     * @return range to which the exit code belongs or RANGE_INVALID
     */
    public static int getRange(int exitCode) {
        int result = RANGE_INVALID;

        // Ranges are 1–9 general, 10–39 missing parameter, 40–109 validation, 110–126 security,
        // 166–209 frontend and 210–254 backend. OK (0), negatives, 127–165 and 255 and above stay
        // RANGE_INVALID.
        if (exitCode >= ERROR && exitCode <= 9) {
            result = RANGE_GENERAL_ERRORS;
        } else if (exitCode >= MISSING_PARAMETER && exitCode <= 39) {
            result = RANGE_MISSING_PARAMETER;
        } else if (exitCode >= VALIDATION_ERROR && exitCode <= 109) {
            result = RANGE_VALIDATION;
        } else if (exitCode >= WRONG_USER_NAME_OR_PASSWORD && exitCode <= 126) {
            result = RANGE_SECURITY;
        } else if (exitCode >= FRONTEND_ERROR && exitCode <= 209) {
            result = RANGE_FRONTEND;
        } else if (exitCode >= BACKEND_ERROR && exitCode <= 254) {
            result = RANGE_BACKEND;
        }

        return result;
    }

    /**
     * Returns valid exit code, i.e. in case exit code does not belong to a valid range, ERROR exit code will be returned
     * 
     * @param exitCode - an exit code
     * @return the given exit code if it belongs to a valid range, otherwise ERROR
     */
    public static int getValidExitCode(int exitCode) {
        int result = exitCode;

        if (getRange(exitCode) == RANGE_INVALID) {
            // E.g. 130, 255 and 0 all map to ERROR (1), while 41 is returned unchanged.
            result = ERROR;
        }
        return result;
    }
}
