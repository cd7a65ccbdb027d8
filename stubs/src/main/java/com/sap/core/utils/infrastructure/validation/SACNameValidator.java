/*
 * Stand-in for the platform's outside utility library com.sap.core.utils, which no registry serves:
 * written from what this program calls.
 */
package com.sap.core.utils.infrastructure.validation;

import java.util.regex.Pattern;

/**
 * Validates the technical names of accounts, applications and components.
 */
public class SACNameValidator {

    private static final int MAX_SHORT_URL_LENGTH = 30;

    private static final Pattern NAME = Pattern.compile("^[a-z][a-z0-9]{0,29}$");

    private static final String INVALID_NAME = "The %s name must be non-empty alphanumeric, lowercase letters, "
        + "starting with a letter, limited to 30 characters.";

    private static final String UPPERCASE_APPLICATION = "Application names are case-insensitive; "
        + "application [%s] will be used as [%s].";

    private static final ValidationStatus VALID = new ValidationStatus(Severity.OK, null);

    public static ValidationStatus validateAccount(String name) {
        return validate(name, "subaccount");
    }

    public static ValidationStatus validateComponent(String name) {
        return validate(name, "component");
    }

    /**
     * Capital letters pass with a warning: the application is used lower-cased.
     */
    public static ValidationStatus validateApplication(String name) {
        if (name != null && !name.equals(name.toLowerCase()) && NAME.matcher(name.toLowerCase()).matches()) {
            return new ValidationStatus(Severity.WARNING, String.format(UPPERCASE_APPLICATION, name, name.toLowerCase()));
        }
        return validate(name, "application");
    }

    /**
     * The short URL joins application and account names; it must not exceed 30 characters.
     */
    public static boolean isShortURLValid(String shortUrl) {
        return shortUrl.length() <= MAX_SHORT_URL_LENGTH;
    }

    private static ValidationStatus validate(String name, String kind) {
        if (name == null || !NAME.matcher(name).matches()) {
            return new ValidationStatus(Severity.ERROR, String.format(INVALID_NAME, kind));
        }
        return VALID;
    }
}
